package com.dallerio.badboy.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallerio.badboy.android.activity.ServerConfig;
import com.tianjiandao.android.R;

public class ShiFeiZhiDaoActivity extends Activity {

    /**
     * 打开 readme 说明文档
     */
    public static void openReadme(Activity self, int title) {
        Intent intent = new Intent();
        intent.setClass(self, ShiFeiZhiDaoActivity.class);
        intent.putExtra("TITLE", self.getString(R.string.ruanjianshuoming));
        // The readme lives under the configured site root, so changing ServerConfig.siteUrl moves
        // this page too.
        intent.putExtra("URL", ServerConfig.siteUrl + "readme/index.html");
        self.startActivity(intent);
    }

    /**
     * 打开assets资源下HTML文件
     */
    public static void openAssetPage(Activity self, int title, String filename) {
        Intent intent = new Intent();
        intent.setClass(self, ShiFeiZhiDaoActivity.class);
        intent.putExtra("TITLE", self.getString(title));
        // Only the bare file name travels in the Intent; onCreate adds the asset prefix, so the
        // name must be relative to the assets folder.
        intent.putExtra("FILENAME", filename);
        self.startActivity(intent);
    }

    /**
     * 打开施肥指导的图文说明页面
     */
    public static void openLocalPage(Activity self, int title) {
        String filename;
        // Each of the seven crop title ids selects its own guide file. Any other resource id falls
        // to default and returns without starting anything.
        switch (title) {
            case R.string.title_activity_wan_dao:
                filename = "shiFeiZhiDao_wan_dao.html"; break;
            case R.string.title_activity_hong_shu:
                filename = "shiFeiZhiDao_hong_shu.html"; break;
            case R.string.title_activity_you_cai:
                filename = "shiFeiZhiDao_you_cai.html"; break;
            case R.string.title_activity_zao_dao:
                filename = "shiFeiZhiDao_zao_dao.html"; break;
            case R.string.title_activity_yu_mi:
                filename = "shiFeiZhiDao_yu_mi.html"; break;
            case R.string.title_activity_mian_hua:
                filename = "shiFeiZhiDao_mian_hua.html"; break;
            case R.string.title_activity_zhong_dao:
                filename = "shiFeiZhiDao_zhong_dao.html"; break;
            default:
                return;
        }
        // The window title is the fixed title_activity_shifeizhidao string, not the crop title
        // that picked the file.
        openAssetPage(self, R.string.title_activity_shifeizhidao, filename);
    }

    /**
     * 打开URL链接网页
     */
    public static void openUrlPage(Activity self, int title, String url) {
		Intent intent = new Intent();
		intent.setClass(self, ShiFeiZhiDaoActivity.class);
		intent.putExtra("TITLE", self.getString(title));
		intent.putExtra("URL", url);
		self.startActivity(intent);
    }
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shi_fei_zhi_dao);
		Intent it = getIntent();
		setTitle(it.getStringExtra("TITLE"));
        String filename = it.getStringExtra("FILENAME");

        String url;
        WebView view = (WebView)findViewById (R.id.webView);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Text is drawn at 50 percent of its normal size.
        settings.setTextZoom(50);
        // Transparent, so the layout background shows through.
        view.setBackgroundColor(Color.TRANSPARENT);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        view.setWebViewClient(new WebViewClient());
        // FILENAME wins when both extras are present. The launchers here set one or the other:
        // openReadme and openUrlPage set URL, and openAssetPage sets FILENAME.
        if (filename != null) {
            url = "file:///android_asset/"+ filename;
        } else {
            url = it.getStringExtra("URL");
            Log.d("DBG", "URL:\t"+ url);
        }
        view.loadUrl(url);
	}
}
