package com.dorraro.util;

import android.app.ProgressDialog;
import android.content.Context;

public class SendingProgressDialog
{
  private final String message = "正在发送中,请稍候...";
  public ProgressDialog dialog;

  public SendingProgressDialog(Context paramContext, String paramString)
  {
    ProgressDialog localProgressDialog = new ProgressDialog(paramContext);
    this.dialog = localProgressDialog;
    this.dialog.setCancelable(true);
    // A null message falls back to the default sending text. Either way the dialog stays
    // cancelable by the back key.
    if (paramString == null)
    {
      this.dialog.setMessage("正在发送中,请稍候...");
      return;
    }
    this.dialog.setMessage(paramString);
  }

  public SendingProgressDialog(Context paramContext)
  {
    this(paramContext, null);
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
