/*
 * Wraps a cancelable ProgressDialog that shows the given text, or a default sending notice when
 * the text is null; start shows it and stop closes it.
 */
package com.dorraro.util;

import android.app.ProgressDialog;
import android.content.Context;

public class SendingProgressDialog
{
  private final String message = "正在发送中,请稍候...";
  public ProgressDialog dialog;

  public SendingProgressDialog(Context context, String text)
  {
    this.dialog = new ProgressDialog(context);
    this.dialog.setCancelable(true);
    if (text == null)
    {
      this.dialog.setMessage(message);
      return;
    }
    this.dialog.setMessage(text);
  }

  public SendingProgressDialog(Context context)
  {
    this(context, null);
  }

  public void start()
  {
    this.dialog.show();
  }

  public void stop()
  {
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog.cancel();
    }
  }
}
