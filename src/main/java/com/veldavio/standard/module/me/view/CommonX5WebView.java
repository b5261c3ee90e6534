package com.veldavio.standard.module.me.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

public class CommonX5WebView extends WebView {
    private ProgressListener progressListener;
    private OperatorCallBack operatorCallBack;
    private final static String logTag = CommonX5WebView.class.getSimpleName();
    /**
     * Set only by the two-argument constructor; the XML constructors leave it false.
     */
    private boolean useX5 = false;
    public CommonX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }


    public CommonX5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings(context);
    }

    public CommonX5WebView(Context context, boolean useX5) {
        super(context);
        this.useX5 = useX5;
        initSettings(context);
    }


    @SuppressWarnings("deprecation")
    private void initSettings(Context context) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        // One client handles all navigation. Because shouldOverrideUrlLoading always returns true,
        // the WebView never follows a link by itself, and the page changes only through the
        // explicit loadUrl in the last branch.
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("overrideUrl", url);
                        if (url.startsWith("plugin://")) {
                            try {
                                URI pUrl = new URI(url);
                                Log.e(logTag, "pUrl.getHost" + pUrl.getHost());
                                // The host names the action, and unknown hosts fall through with
                                // no effect. A URI without a host makes getHost return null, and
                                // switching on null throws, which the catch below absorbs.
                                switch (pUrl.getHost()) {
                                    case "finishMission":
                                        // Takes everything after the first '=' of the raw query,
                                        // so "taskId=5" yields "5". With no query getQuery returns
                                        // null and the substring call throws into the catch.
                                        String query = pUrl.getQuery();
                                        Log.e("TAG", "param :" + query);//taskId=5
                                        if (operatorCallBack != null) {
                                            operatorCallBack.finishMission(query.substring(query.indexOf("=") + 1, query.length()));
                                        }
                                        break;
                                    case "inviteNow":
                                        if (operatorCallBack != null) {
                                            operatorCallBack.inviteNow();
                                        }
                                        break;
                                    case "personalCenter":
                                        if (operatorCallBack != null) {
                                            operatorCallBack.toPersonalCenter(Integer.parseInt(url.substring(url.indexOf("=") + 1, url.length())));
                                        }
                                        break;
                                    case "inviteRule":
                                        Log.e("TAG", url.substring(url.indexOf("="), url.length()));//params=2
                                        if (operatorCallBack != null) {
                                            // Like allMission, this passes the raw text after the
                                            // first '=' of the whole URL, so any later parameters
                                            // stay attached to the value.
                                            operatorCallBack.toInviteRule(url.substring(url.indexOf("=") + 1, url.length()));
                                        }
                                        break;
                                    case "allMission":
                                        Log.e("TAG", url.substring(url.indexOf("="), url.length()));//params=2
                                        if (operatorCallBack != null) {
                                            operatorCallBack.toAllMission(url.substring(url.indexOf("=") + 1, url.length()));
                                        }
                                        break;
                                    //plugin://itemDetail?itemId=23&accountId=23
                                    case "itemDetail":
                                        Log.e("TAG", url);
                                        String itemQuery = url.substring(url.indexOf("?")+1, url.length());
                                        String itemAccount = itemQuery.substring(itemQuery.indexOf("&")+1, itemQuery.length());
                                        if (operatorCallBack != null) {
                                            // Without an '&', indexOf returns -1 and substring
                                            // throws StringIndexOutOfBoundsException, so the
                                            // callback is not called.
                                            operatorCallBack.toItemDetail( itemQuery.substring(itemQuery.indexOf("=")+1, itemQuery.indexOf("&")), itemAccount.substring(itemAccount.indexOf("=")+1, itemAccount.length()));
                                        }
                                        break;
                                    //plugin://toAddress?id=1&accountId=1
                                    case "toAddress":
                                        Log.e("TAG", url);
                                        String addressQuery = url.substring(url.indexOf("?")+1, url.length());
                                        String addressAccount = addressQuery.substring(addressQuery.indexOf("&")+1, addressQuery.length());
                                        if (operatorCallBack != null) {
                                            operatorCallBack.toAddress( addressQuery.substring(addressQuery.indexOf("=")+1, addressQuery.indexOf("&")), addressAccount.substring(addressAccount.indexOf("=")+1, addressAccount.length()));
                                        }
                                        break;
                                    case "toStore":
                                        Log.e("TAG", url);
                                        // Like itemDetail and toAddress, this splits on '?' first
                                        // and on '&' second. The first value is read between '='
                                        // and '&'.
                                        String storeQuery = url.substring(url.indexOf("?")+1, url.length());
                                        Log.e("TAG", storeQuery);
                                        String storeAccount = storeQuery.substring(storeQuery.indexOf("&")+1, storeQuery.length());

                                        if (operatorCallBack != null) {
                                            operatorCallBack.toStore( storeQuery.substring(storeQuery.indexOf("=")+1, storeQuery.indexOf("&")), storeAccount.substring(storeAccount.indexOf("=")+1, storeAccount.length()));
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                // Parse failures end here or in the silent Throwable branch;
                                // either way true is still returned, so the current page stays.
                                e.printStackTrace();
                            } catch (Throwable e) {
                            }
                        } else if ((url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) && !url.startsWith("http://express.hivedata")) {
                            // Web and file links outside one excluded host prefix are not loaded
                            // here. They go to openUrl with an empty second argument, and with no
                            // callback set they are dropped.
                            Log.e(logTag, "url" + url);
                            if (operatorCallBack != null)
                                operatorCallBack.openUrl(url, "");
                        } else {
                            // Any other scheme, and the excluded prefix, loads into this same
                            // view.
                            view.loadUrl(url);
                        }


                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                if (progressListener!= null)
                    progressListener.pageStarted();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (progressListener!= null)
                    progressListener.pageFinished();
            }
        });
    }


    /**
     * Until this is set, plugin and web links do nothing.
     */
    public void setOperatorCallBack(OperatorCallBack operatorCallBack) {
        this.operatorCallBack = operatorCallBack;
    }

    public void setOnProgressListener(ProgressListener progressListener){
        this.progressListener = progressListener;
    }

    public ProgressListener getOnProgressListener(){
        return this.progressListener;
    }


    public interface ProgressListener{
        void pageStarted();
        void pageFinished();
    }
}
