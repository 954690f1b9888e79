/*
 * Runs a Like-button web view embedded in an activity layout, with a second, full-size web view
 * that shows the login page the button leads to. getInstance must be called first: it stores the
 * context, finds the main view, sets up both views through loadWebview and creates the progress
 * dialog, all in static fields shared by every caller. The navigation handlers decide which view
 * is visible. A login URL in the main view is handed to the popup view, which appears once that
 * page finishes, and the close_popup URL reloads the Like button and shows the main view again.
 */
package com.velnevex.emoticondiyandroid.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velnevex.emoticondiyandroid.R;

public class FBPage {

    public static FBPage instance;
    public static WebView webview;
    public static WebView popupWebview;
    public static Context context;
    public static ProgressDialog dialog;

    public FBPage() {

    }

    /**
     * Runs the whole setup on every call, not just the first: each call rebinds context and
     * webview, reinstalls the clients, reloads the Like page and replaces the dialog. The context
     * must be an Activity, or the cast throws.
     */
    public static FBPage getInstance(Context ct) {
        context = ct;
        // This is null if the layout has no advwebview; loadWebview then throws on first use and
        // the catch swallows the error, so only the popup client gets installed.
        webview = (WebView) ((Activity) context).findViewById(R.id.advwebview);
        if (instance == null) {
            instance = new FBPage();
        }
        loadWebview();

        dialog = new ProgressDialog(context);
        return instance;
    }

    private static void loadWebview() {

        try {
            // The popup view is optional: when the layout has no fulladvwebview, this stays null
            // and its client is skipped.
            popupWebview = (WebView) ((Activity) context).findViewById(R.id.fulladvwebview);
            if (popupWebview != null) {
                popupWebview.setWebViewClient(new WebViewClient() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                            String url) {

                        // Loads each requested URL in this same view and returns true, so
                        // navigation stays inside the app instead of going to another browser.
                        view.loadUrl(url);
                        // When the popup flow reaches close_popup, the main view reloads the Like
                        // button and replaces the popup on screen.
                        if (url.startsWith("https://www.facebook.com/plugins/close_popup.php#_=_")) {
                            webview.loadUrl("https://www.facebook.com/plugins/like.php?layout=button&show_faces=false&width=80&height=50&action=like&colorscheme=light&href=https://www.facebook.com/samplepage");
                            webview.refreshDrawableState();
                            webview.setVisibility(View.VISIBLE);
                            popupWebview.setVisibility(View.GONE);
                        }
                        System.out.println(url);

                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        // This is the only place the progress dialog, shown by the main view's
                        // navigation handler, is dismissed.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The popup is hidden while the main view hands it the login URL, and it
                        // becomes visible only when a login page finishes loading here.
                        if (url.startsWith("https://m.facebook.com/login.php")) {
                            popupWebview.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            webview.setVisibility(View.VISIBLE);

            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            webview.getSettings().setAppCacheEnabled(true);
            // A transparent background lets the button sit over the surrounding layout.
            webview.setBackgroundColor(Color.TRANSPARENT);

            webview.setWebChromeClient(new WebChromeClient() {
            });
            webview.setWebViewClient(new WebViewClient() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                        String url) {
                    view.loadUrl(url);
                    // The spinner is shown on every navigation in the main view.
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();

                    if (url != null) {
                        System.out.println(url);

                        // There are three routes: close_popup reloads the Like button here; a
                        // login URL hides both views and loads the URL into the popup; anything
                        // else keeps this view visible.
                        if (url.startsWith("https://www.facebook.com/plugins/close_popup.php#_=_")) {
                            view.loadUrl("https://www.facebook.com/plugins/like.php?layout=button&show_faces=false&width=80&height=50&action=like&colorscheme=light&href=https://www.facebook.com/samplepage");
                            view.refreshDrawableState();
                        } else if (url
                                .startsWith("https://m.facebook.com/login.php")) {
                            webview.setVisibility(View.GONE);
                            popupWebview.setVisibility(View.GONE);
                            popupWebview.loadUrl(url);
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }
                        // Raises the main view above its siblings after each navigation.
                        webview.bringToFront();
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    // Any load error hides the Like button rather than leaving an error page
                    // visible.
                    webview.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                }

                // Both key-event overrides only delegate to the default behaviour.
                @Override
                public boolean shouldOverrideKeyEvent(WebView view,
                        KeyEvent event) {
                    return super.shouldOverrideKeyEvent(view, event);
                }

                @Override
                public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                    super.onUnhandledKeyEvent(view, event);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.refreshDrawableState();
                    // Repeats the close_popup check when a page finishes, for loads that did not
                    // pass through shouldOverrideUrlLoading.
                    if (url.startsWith("https://www.facebook.com/plugins/close_popup.php#_=_")) {
                        view.loadUrl("https://www.facebook.com/plugins/like.php?layout=button&show_faces=false&width=80&height=50&action=like&colorscheme=light&href=https://www.facebook.com/samplepage");
                    }
                }
            });

            webview.loadUrl("https://www.facebook.com/plugins/like.php?layout=button&show_faces=false&width=80&height=50&action=like&colorscheme=light&href=https://www.facebook.com/samplepage");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows or hides the adv_web_layout container and the main view together; if the main view is
     * null, the container is hidden even when isShow is true.
     */
    public void showFbBtn(boolean isShow) {
        RelativeLayout layout = (RelativeLayout) ((Activity) context)
                .findViewById(R.id.adv_web_layout);
        if (isShow) {
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }

        if (webview != null) {
            if (isShow) {
                webview.setVisibility(View.VISIBLE);
            } else {
                webview.setVisibility(View.GONE);
            }
        } else {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until getInstance has found a main view.
     */
    public void setClickable(boolean click) {
        if (webview != null) {
            webview.setClickable(click);
        }

    }

    /**
     * Returns true after closing a visible popup and restoring the Like button in the main view.
     * It returns false and changes nothing when either view is null or the popup is not visible.
     */
    public boolean closePopup() {
        boolean ret = false;
        if (webview != null && popupWebview != null
                && popupWebview.getVisibility() == View.VISIBLE) {
            popupWebview.setVisibility(View.GONE);
            webview.loadUrl("https://www.facebook.com/plugins/like.php?layout=button&show_faces=false&width=80&height=50&action=like&colorscheme=light&href=https://www.facebook.com/samplepage");
            webview.refreshDrawableState();
            webview.setVisibility(View.VISIBLE);
            ret = true;
        }
        return ret;
    }
}
