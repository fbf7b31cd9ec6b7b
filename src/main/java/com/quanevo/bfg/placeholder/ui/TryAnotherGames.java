/*
 * Shows a web page of other games in a WebView, with a button that returns to QuaneVoActivity.
 * Links to the Play Store are handed to the system instead of loading in the page. The page
 * address is built from fixed values plus the device's region.
 */
package com.quanevo.bfg.placeholder.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quanevo.bfg.placeholder.QuaneVoActivity;
import com.quanevo.cc5.R;

import java.util.Locale;

public class TryAnotherGames extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.try_another_games);

        webView = findViewById(R.id.webview);

        // Включаем JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#223362"));

        // Дополнительные настройки WebView
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        // Pages loaded over HTTPS may not pull in HTTP resources.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setAllowFileAccess(false);
        ws.setAllowContentAccess(true);
        // Cached copies are used even when stale, and the network is used only when nothing is
        // cached.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setOffscreenPreRaster(true);

        // Отключаем вертикальную полосу прокрутки
        webView.setVerticalScrollBarEnabled(false);

        // Устанавливаем WebViewClient для обработки навигации
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("market://") || url.contains("play.google.com/store"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getLink());

        ImageView imageView = findViewById(R.id.btn_to_game);
        if (imageView != null) {
            imageView.setOnClickListener(v -> {
                // Start QuaneVoActivity
                Intent intent = new Intent(TryAnotherGames.this, QuaneVoActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing QuaneVoActivity in the task is
                // brought forward, and the activities above it, this one included, are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            });
        }
    }

    private String getLink()
    {
        // getCountry gives the region code, such as "US", not a language code, and it can be empty
        // when the locale has no region.
        String lang = Locale.getDefault().getCountry();
        // Neither constant string contains FREE2PLAY, so payment_type is always "freemium".
        String payment_type = "GOOGLE_FREEMIUM".contains("FREE2PLAY")?"free2play":"freemium";
        // Takes the third dot-separated segment and upper-cases it; for example, "a.b.game" gives
        // "GAME".
        String short_title = ( "com.quanevo.chr4full".split("\\."))[2].toUpperCase();
        String link;
        link = "https://moregames.example/external/serial?store="
                + "android"
                +"&payment_type="+payment_type
                +"&short_title="+short_title
                +"&lang="+lang;
        return link;
    }
}
