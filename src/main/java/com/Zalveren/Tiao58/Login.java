/*
 * Drives the login screen. It validates the typed account and password, then hands the connection
 * work to a background HandlerThread so the UI thread does not block on the network. goLogin on
 * that thread builds a LoginSocket holding m_Handler, tries the servers in order, and posts
 * WM_ON_LOGIN back when none connects. m_Handler on the UI thread handles the outcome: it shows
 * errors, retries a failed type-1 login as type 0, or saves the account and opens the next screen.
 * Account, password, server, port and login type fields are set on the UI thread before the work
 * message is posted and are then read on both threads.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Global.GlobalDef;
import com.Global.LoginServer;
import com.Global.UserStatus;
import com.Socket.LoginSocket;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Attribute;
import com.dorraro.entity.LoginServerInfo;
import com.dorraro.util.SendingProgressDialog;
import com.dorraro.util.Utility;

import java.util.List;

public class Login extends Activity
{
  public static final String TAG = "Login";
  public static final String ACCOUNT_NAME = "account";
  public static final String ACCOUNT_PASSWORD = "password";
  public static final String COME_FROM = "com_from";
  public static final String NEW_ACCOUNT = "new_account";
  InputMethodManager imm;
  private EditText account;
  private EditText password;
  private Button login;
  private Button regist;
  private Button leftButton;
  private SendingProgressDialog m_progressDialog;
  private PDataBase db = null;
  private boolean isWorkThreadRun = false;

  LoginSocket m_LoginSocket = null;
  int m_nLoginType = 0;
  String m_sHDSerial = null;
  String[] m_sServerList = { "203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4" };
  /**
   * Static test switch: when true, login uses a fixed test server and on success opens RoomList
   * without saving anything.
   */
  public static boolean m_bTest = false;
  String m_sAccount = null;
  String m_sPassword = null;
  /**
   * Origin code from the "com_from" extra; goActivity uses it to pick the screen opened after
   * login, and it is forwarded to the registration page.
   */
  int m_flag = 0;

  List<LoginServer> m_ServerList = null;

  Handler m_WorkHandler = null;
  HandlerThread m_WorkThread = null;
  String m_sServer;
  int m_nPort;
  int m_nVer;

  /**
   * Runs on the main looper, so it may touch views; the work thread reaches the UI only by sending
   * messages here.
   */
  Handler m_Handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      try {
        // Every message, whatever its command, dismisses the progress dialog and re-enables the
        // login button.
        Login.this.m_progressDialog.stop();
        Login.this.login.setEnabled(true);

        int nCommand = msg.what;
        switch (nCommand)
        {
        // On this handler, WM_ON_LOGIN means goLogin could not connect to any server, so it is
        // reported as a timeout.
        case GlobalDef.WM_ON_LOGIN:
          Toast.makeText(Login.this, Login.this.getString(R.string.network_connection_outtime), Toast.LENGTH_SHORT).show();

          break;

        case GlobalDef.WM_LOGIN_SUCCESS:
          // Test mode skips saving the account and attribute rows. In both cases this screen
          // finishes, so going back does not return to it.
          if (Login.m_bTest) {
            Intent intent = new Intent();
            intent.setClass(Login.this, RoomList.class);
            Login.this.startActivity(intent);
          } else {
            // saveAccount and initAttribute both read the user ID from the application's
            // UserStatus, so it must already hold the logged-in user.
            Login.this.saveAccount();
            Login.this.initAttribute();
            Login.this.goActivity();
          }
          Login.this.finish();
          break;

        case GlobalDef.WM_LOGIN_FAILED:
          // Retry once with login type 0 before reporting the failure. The retry connects on the
          // work thread; when it cannot connect, it comes back here as a 1035 of type 0.
          if (Login.this.m_nLoginType == 1)
          {
            Login.this.m_nLoginType = 0;
            Login.this.m_LoginSocket.SetLoginInfo("0", Login.this.m_sAccount, Login.this.m_sPassword, Login.this.m_nLoginType, Login.this.m_sHDSerial);
            Login.this.m_WorkHandler.post(new Runnable() {
              public void run() {
                // The retry reuses the same socket and the address goLogin left in m_sServer.
                if (!Login.this.m_LoginSocket.ConnectServer(Login.this.m_sServer, Login.this.m_nPort))
                {
                  Login.this.m_Handler.sendMessage(Login.this.m_Handler.obtainMessage(GlobalDef.WM_LOGIN_FAILED, 0, 0, 0));
                }
              }
            });
            return;
          }
          Toast.makeText(Login.this, Login.this.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();

          break;
        }
      }
      catch (Exception e) {
      }
    }
  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);
    UserStatus.register(this);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // These keys match COME_FROM, ACCOUNT_NAME and ACCOUNT_PASSWORD; missing extras leave the
      // fields null and m_flag at 0.
      m_flag = bundle.getInt("com_from", 0);
      m_sAccount = bundle.getString("account");
      m_sPassword = bundle.getString("password");
    }
    // The flag is false in each new instance, so one work thread is started per activity and quit
    // in onDestroy.
    if (!isWorkThreadRun) {
      isWorkThreadRun = true;
      initWorkThread();
    }

    getView();
    setView();
    setListener();

    // Loaded on the UI thread and read later by goLogin on the work thread.
    m_ServerList = BaseConfig.GetLoginServerIPList(this);
  }

  private void getView() {
    this.imm = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
    this.leftButton = ((Button)findViewById(R.id.login_header_leftbutton));
    this.regist = ((Button)findViewById(R.id.login_registButton));
    this.login = ((Button)findViewById(R.id.login_loginButton));
    this.account = ((EditText)findViewById(R.id.login_account));
    this.password = ((EditText)findViewById(R.id.login_password));
  }

  private void setView() {
    if (m_sAccount != null)
      account.setText(m_sAccount.trim());
    if (m_sPassword != null)
      password.setText(m_sPassword.trim());
  }

  private void setListener()
  {
    this.regist.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (Utility.CheckConnection(Login.this))
        {
          // Disabled and re-enabled around startActivity, which returns at once, so it only guards
          // this click.
          regist.setEnabled(false);
          Intent intent = new Intent();
          intent.setClass(Login.this, RegistPage.class);
          intent.putExtra("com_from", m_flag);
          Login.this.startActivity(intent);
          regist.setEnabled(true);
        }
      }
    });
    this.login.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          // Hiding the keyboard is best effort: getCurrentFocus can be null, and any exception is
          // ignored so login still proceeds.
          if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
        }
        catch (Exception e)
        {
        }
        if (!Utility.CheckConnection(Login.this))
        {
          Toast.makeText(Login.this, getString(R.string.notNetworking), Toast.LENGTH_SHORT).show();
          return;
        }
        // Both fields are checked after trimming, so input of only spaces counts as empty.
        if ((TextUtils.isEmpty(account.getText().toString().trim())) || (TextUtils.isEmpty(password.getText().toString().trim())))
        {
          Toast.makeText(Login.this, getString(R.string.login_input_empty), Toast.LENGTH_SHORT).show();
          return;
        }

        initSendingDialog("正在登陆,请稍候…");
        login.setEnabled(false);

        m_sAccount = account.getText().toString().trim();
        m_sPassword = password.getText().toString().trim();

        // m_sServer is used as set here only in test mode; otherwise goLogin overwrites it while
        // walking the server list. The port chosen here is used in both cases.
        if (Login.m_bTest) {
          m_sServer = "203.0.113.5";
          m_nPort = 7534;
        } else {
          m_sServer = "203.0.113.4";
          m_nPort = 7627;
        }
        LoginServerInfo loginServerInfo = new LoginServerInfo(m_sServer, m_nPort);

        // The dialog and the disabled button stay until m_Handler receives a message.
        m_WorkHandler.sendMessage(m_WorkHandler.obtainMessage(GlobalDef.WM_ON_LOGIN, 0, 0, loginServerInfo));
      }
    });
    this.leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void initWorkThread()
  {
    m_WorkThread = new HandlerThread("work_thread");
    m_WorkThread.start();

    m_WorkHandler = new Handler(m_WorkThread.getLooper())
    {
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Login.this.WorkThreadHandleMessage(msg);
      }
    };
  }
  private void WorkThreadHandleMessage(Message msg) {
    try {
      int nCommand = msg.what;
      switch (nCommand) {
      case GlobalDef.WM_ON_LOGIN:
        goLogin((LoginServerInfo)msg.obj);
        break;
      default:
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Runs on the work thread. A fresh LoginSocket is built per click and always starts with login
   * type 1, which lets m_Handler's failure branch fall back to type 0 once.
   */
  private boolean goLogin(LoginServerInfo loginServerInfo) {
    if (loginServerInfo == null) {
      return false;
    }
    boolean bConnected = false;

    m_LoginSocket = new LoginSocket();
    m_LoginSocket.SetHandler(m_Handler);
    m_LoginSocket.SetFileVer(m_nVer);
    m_LoginSocket.SetContext(this);

    m_nLoginType = 1;
    m_LoginSocket.SetLoginInfo(loginServerInfo.sID, m_sAccount, m_sPassword, m_nLoginType, m_sHDSerial);

    if (!m_bTest)
    {
      m_sServerList = BaseConfig.GetLoginServerIPs(m_ServerList);
      // Servers are tried in list order, and the loop stops at the first that connects, leaving
      // its address in m_sServer for the retry. An empty list leaves bConnected false.
      for (int i = 0; i < m_sServerList.length; i++) {
        m_sServer = m_sServerList[i];
        if (!m_LoginSocket.ConnectServer(m_sServer, loginServerInfo.nPort))
          continue;
        bConnected = true;
        break;
      }
    }
    else if (m_LoginSocket.ConnectServer(m_sServer, loginServerInfo.nPort)) {
      bConnected = true;
    }
    // Only a failure to connect is reported from here.
    if (!bConnected) {
      m_Handler.sendMessage(m_Handler.obtainMessage(GlobalDef.WM_ON_LOGIN, 0, 0, null));
    }

    return bConnected;
  }

  private void initAttribute() {
    // A fresh Attribute replaces the static setAttribute, and its five flags are stored under the
    // current user's ID.
    UserStatus.setAttribute = new Attribute();
    db = PDataBase.getInstance(this);
    db.open();
    db.insertSetAttribute(Long.valueOf(((UserStatus)getApplication()).m_UserInfo.GetID()),

      UserStatus.setAttribute.msgShake,
      UserStatus.setAttribute.msgSound,
      UserStatus.setAttribute.receiveMsg,
      UserStatus.setAttribute.roomVideo,
      UserStatus.setAttribute.roomVoice);
    db.close();
  }

  private void saveAccount()
  {
    db = PDataBase.getInstance(this);
    db.open();
    // Stores the trimmed credentials with the user ID and the current time in milliseconds.
    db.insertLogin(m_sAccount, m_sPassword, Long.valueOf(((UserStatus)getApplication()).m_UserInfo.GetID()), System.currentTimeMillis());
    db.close();
  }

  protected void initSendingDialog(String message)
  {
    // The dialog is created once and reused, so the message only takes effect on the first call.
    if (m_progressDialog == null)
      m_progressDialog = new SendingProgressDialog(this, message);
    m_progressDialog.start();
  }

  private void getFrom() {
    switch (m_flag) {
    case 0:
      break;
    case 1:
      break;
    case 2:
      break;
    case 3:
      break;
    case 4:
    }
  }
  private void goActivity() {
    Intent intent = new Intent();
    // Only flag 4 opens ChatRoom4; 0 to 3 and any other value open MainTab.
    switch (m_flag) {
    case 0:
      intent.setClass(this, MainTab.class);
      startActivity(intent);
      break;
    case 1:
      intent.setClass(this, MainTab.class);
      startActivity(intent);
      break;
    case 2:
      intent.setClass(this, MainTab.class);
      startActivity(intent);
      break;
    case 3:
      intent.setClass(this, MainTab.class);
      startActivity(intent);
      break;
    case 4:
      intent.setClass(this, ChatRoom4.class);
      startActivity(intent);
      break;
    default:
      intent.setClass(this, MainTab.class);
      startActivity(intent);
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();

    UserStatus.unregister(this);

    // Quitting the looper drops any login message still queued on the work thread.
    if (m_WorkThread != null)
      m_WorkThread.quit();
  }

  protected void onPause()
  {
    super.onPause();

    // Both analytics agents are paused here and resumed in onResume, pairing each session with the
    // activity being in the foreground.
    GFAgent.onPause(this);
    MobclickAgent.onPause(this);
  }

  protected void onResume()
  {
    super.onResume();

    GFAgent.onResume(this);
    MobclickAgent.onResume(this);
  }
}
