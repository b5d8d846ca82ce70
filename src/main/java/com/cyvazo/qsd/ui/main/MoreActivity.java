/*
 * Runs the help-center screen: it looks up its views, sets the title, the installed version name
 * and the login-dependent feedback row, then wires each row to a follow-up screen or action.
 * Anonymous chat login runs in both bindUI and onResume, and the chat row opens the chat screen
 * through the same library. Long-pressing the QR image writes its bitmap into the system gallery.
 * The update row starts a background task that posts the installed version name to the server and,
 * from the reply, opens NewVersionDialog or FocusActivity, or shows an up-to-date message.
 */
package com.cyvazo.qsd.ui.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appkefu.lib.interfaces.KFAPIs;
import com.cyvazo.qsd.bean.NewVersion;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.more.AboutActivity;
import com.cyvazo.qsd.ui.more.ContactUsActivity;
import com.cyvazo.qsd.ui.more.FeedBackActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpActivity;
import com.cyvazo.qsd.ui.more.NewVersionDialog;
import com.eldatro.demo.R;

import java.util.HashMap;

public class MoreActivity extends BaseActivity {


    /**
     * Row containers found in populateUI; each gets its click handler in bindListener, so
     * populateUI has to run first or those calls hit null fields.
     */
    private RelativeLayout mAboutLayout, mWeixinlayout, mHelpLayout, mFeedBackLayout, mContactUsLayout, mUpdateLayout;
    private TextView mVersionTxt;
    private ImageView mQrcode;
    private RelativeLayout mAppkefuLayout;
    /**
     * Divider shown and hidden together with the feedback row, so no stray line remains when that
     * row is gone.
     */
    private View mLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreated(R.layout.more);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        mWeixinlayout = (RelativeLayout) findViewById(R.id.weixin_layout);
        mHelpLayout = (RelativeLayout) findViewById(R.id.question_layout);
        mFeedBackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        mContactUsLayout = (RelativeLayout) findViewById(R.id.contactus_layout);
        mUpdateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        mVersionTxt = (TextView) findViewById(R.id.current_version_txt);
        mQrcode = (ImageView) findViewById(R.id.qr_code);
        mAppkefuLayout = (RelativeLayout) findViewById(R.id.appkefu_layout);
        mLine = findViewById(R.id.feedback_line);
    }

    @Override
    public void bindUI() {
        super.bindUI();
        KFAPIs.visitorLogin(this); //匿名登录IM后台

        mTitleTxt.setText("帮助中心");
        mLeftBtn.setVisibility(View.VISIBLE);
        try {
            // Version name of the installed package; if the lookup fails, the stack trace is
            // printed and the version text keeps its layout value.
            String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersionTxt.setText("示例金融  V" + ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Feedback needs a login: with an empty or null token the row and its divider are removed
        // from layout (GONE), not just made invisible. The check runs inside bindUI, so a login
        // made later is not reflected here until bindUI runs again.
        if (!TextUtils.isEmpty(getLoginToken())) {
            mFeedBackLayout.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
        } else {
            mFeedBackLayout.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the anonymous login each time the screen returns to the foreground, not only
        // when it is first bound.
        KFAPIs.visitorLogin(this); //匿名登录IM后台
    }

    @Override
    public void bindListener() {
        super.bindListener();
        mQrcode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The success message is shown by the save itself, only once the image is written.
                SaveImageToSysAlbum();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        mUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object per tap, since an AsyncTask instance can be executed only
                // once.
                new GetNewVersion().execute();
            }
        });
        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                startActivity(AboutActivity.class, bundle);
            }
        });
        mWeixinlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FocusActivity.class);
            }
        });
        mHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // HelpActivity receives the FAQ category in its extras.
                bundle.putString("category", "FAQ");
                startActivity(HelpActivity.class, bundle);
            }
        });
        mFeedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                startActivity(FeedBackActivity.class, bundle);
            }
        });
        mContactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                startActivity(ContactUsActivity.class, bundle);

            }
        });
        mAppkefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChat();
            }
        });
    }

    /**
     * 保存二维码到照片
     */
    private void SaveImageToSysAlbum() {
        // Saving needs mounted external storage; otherwise only a toast is shown and nothing is
        // written.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "sd卡读取异常", Toast.LENGTH_SHORT).show();
        } else {
            // The QR drawable is taken as a BitmapDrawable so its bitmap can be handed to
            // MediaStore; a null bitmap skips the save without any message.
            BitmapDrawable bmpDrawable = (BitmapDrawable) mQrcode.getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();
            if (bmp != null) {
                try {
                    // Any failure of the MediaStore insert is caught and logged, and no success
                    // message is shown.
                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "qrcode", "") != null) {
                        showMessage("保存成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Opens the chat screen for the visitor logged in anonymously in bindUI or onResume; all
     * product-link arguments are off or null, so the chat starts without product data.
     */
    private void startChat() {
        KFAPIs.startChat(this,//第一个参数：android.content.Context
                "YOUR_APPKEFU_APPKEY",//第二个参数：开发者在KEFU系统申请的Appkey
                "示例金融客服",//第三个参数：标题，用于在聊天界面标题栏显示
                null,//第四个参数：聊天发起页面标题，用于在会话历史界面标题栏显示 ，当该参数为null时，默认为第三个参数的值
                false,//第五个参数：是否发送商品链接
                0,//第六个参数：商品ID（Product ID）
                null,//第七个参数：商品标题
                null,//第八个参数：商品副标题
                false,//第九个参数：是否使用增强的聊天界面
                false,//第十个参数：是否给访客分配客服
                null);
    }

    /**
     * Version check: loading dialog on the UI thread, network post in the background, result
     * handled back on the UI thread where the dialog is removed first.
     */
    class GetNewVersion extends AsyncTask<String, Void, NewVersion> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(LOADING_DEFAULT);
        }

        @Override
        protected NewVersion doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // An empty version is sent when the package lookup fails, so the request still goes
            // out.
            String ver = "";
            try {
                ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            map.put("version", ver);
            // Blocking HTTPS post with the version as the only parameter; the reply is parsed into
            // NewVersion.
            NewVersion result = HttpHelper.getInstance().doHttpsPost(MoreActivity.this, "https://www.lending.example/api/common/getVersion.do", map, NewVersion.class);
            return result;
        }

        @Override
        protected void onPostExecute(NewVersion result) {
            super.onPostExecute(result);
            removeDialog(LOADING_DEFAULT);
            // A null result, such as a failed request, only closes the loading dialog without any
            // message.
            if (result != null) {
                // Status 0 means the server offers an update; any other status is reported as
                // already being on the newest version.
                if (result.getStatus() == 0) {
                    // With the override flag set, the update is shown through NewVersionDialog;
                    // otherwise FocusActivity gets the same version and content plus dialogType 8.
                    if (result.getData().isVersionOverride()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("version", result.getData().getVersion());
                        bundle.putString("content", result.getData().getVersionContent());
                        Intent intent = new Intent(MoreActivity.this, NewVersionDialog.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("dialogType", 8);
                        bundle.putString("version", result.getData().getVersion());
                        bundle.putString("content", result.getData().getVersionContent());
                        Intent intent = new Intent(MoreActivity.this, FocusActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    showMessage("该版本为最新版本");
                }

            }

        }
    }


}
