/*
 * Sends a share or sign-in request to ShareSDK for an integer platform code and reports the
 * outcome to the caller through a Handler. For codes 1, 2, 4 and 5 it first checks whether the
 * platform is already valid. If it is, a success message is posted at once. If not, a listener is
 * registered and showUser(null) is called; its completion posts the same success message and its
 * error posts what=0. The SMS and email codes pass prepared ShareParams straight to the platform
 * and report nothing back.
 */
package com.android.wifi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;

public class ShareUtils {
    /**
     * Codes 1 to 6 select a platform. Only codes 3 and 6 read content, only code 6 reads
     * imagePath, and wxapi is only consulted for code 4. The listeners and the dialog callbacks
     * keep context and handler, so both must outlive the asynchronous result.
     */
    public static final void share(final Context context, int platform, String content, String imagePath, String address, String title, String path, final Handler handler, IWXAPI wxapi) {
        // Initialization runs on every call, before any getPlatform lookup below.
        ShareSDK.initSDK(context);
        Platform plat;
        Message m;
        switch (platform) {
            case 1:
                plat = ShareSDK.getPlatform(context, "SinaWeibo");
                // When isValid() is true, success (what=1, arg1=0) is posted directly and no
                // listener is registered.
                if (plat.isValid()) {
                    m = handler.obtainMessage();
                    m.what = 1;
                    m.arg1 = 0;
                    handler.sendMessage(m);
                    return;
                }
                plat.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                        if (handler != null) {
                            Message m = handler.obtainMessage();
                            m.what = 0;
                            handler.sendMessage(m);
                        }
                    }

                    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                        if (handler != null) {
                            Message m = handler.obtainMessage();
                            m.what = 1;
                            m.arg1 = 0;
                            handler.sendMessage(m);
                        }
                    }

                    // Cancellation posts nothing, so the caller gets no message when the user
                    // backs out.
                    public void onCancel(Platform arg0, int arg1) {
                    }
                });
                // showUser(null) returns at once; the outcome arrives later on one of the listener
                // callbacks above.
                plat.showUser(null);
                return;
            case 2:
                plat = ShareSDK.getPlatform(context, "TencentWeibo");
                if (plat.isValid()) {
                    m = handler.obtainMessage();
                    m.what = 1;
                    // arg1=1 tells this platform apart from code 1, which also uses what=1.
                    m.arg1 = 1;
                    handler.sendMessage(m);
                    return;
                }
                plat.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                        if (handler != null) {
                            Message m = handler.obtainMessage();
                            m.what = 0;
                            handler.sendMessage(m);
                        }
                    }

                    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                        if (handler != null) {
                            Message m = handler.obtainMessage();
                            m.what = 1;
                            m.arg1 = 1;
                            handler.sendMessage(m);
                        }
                    }

                    public void onCancel(Platform arg0, int arg1) {
                    }
                });
                plat.showUser(null);
                return;
            case 3:
                ShortMessage.ShareParams shortMessageParams = new ShortMessage.ShareParams();
                shortMessageParams.address = "";
                // A fixed trailing phrase is stripped from content before it becomes the message
                // text; content must be non-null here.
                shortMessageParams.text = content.replace("，扫描下方二维码查看详情", "");
                plat = ShareSDK.getPlatform(context, "ShortMessage");
                // Shared without a listener, so no result reaches handler for this code.
                plat.share(shortMessageParams);
                return;
            case 4:
                // wxapi must be non-null. When the app is not installed, control skips ShareSDK
                // and goes to the install dialog below.
                if (wxapi.isWXAppInstalled()) {
                    try {
                        plat = ShareSDK.getPlatform(context, "Wechat");
                        if (plat.isValid()) {
                            m = handler.obtainMessage();
                            // what=3 marks success for code 4, with no arg1.
                            m.what = 3;
                            handler.sendMessage(m);
                            return;
                        }
                        plat.setPlatformActionListener(new PlatformActionListener() {
                            public void onError(Platform arg0, int arg1, Throwable arg2) {
                                if (handler != null) {
                                    Message m = handler.obtainMessage();
                                    m.what = 0;
                                    handler.sendMessage(m);
                                }
                            }

                            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                                if (handler != null) {
                                    Message m = handler.obtainMessage();
                                    m.what = 3;
                                    handler.sendMessage(m);
                                }
                            }

                            public void onCancel(Platform arg0, int arg1) {
                            }
                        });
                        plat.showUser(null);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("您还没有安装微信，是否需要下载");
                builder.setTitle("安装提示");
                builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The positive button dismisses the dialog, then opens a fixed download
                        // link through an ACTION_VIEW intent, handing it to whichever app resolves
                        // it.
                        Intent it = new Intent("android.intent.action.VIEW", Uri.parse("http://dldir1.qq.com/foxmail/weixin45android.apk"));
                        context.startActivity(it);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Showing a dialog needs a context that can host a window, so a plain application
                // context is not enough here.
                builder.create().show();
                return;
            case 5:
                plat = ShareSDK.getPlatform(context, "WechatMoments");
                if (plat.isValid()) {
                    m = handler.obtainMessage();
                    // what=4 marks success for code 5, separate from code 4's what=3.
                    m.what = 4;
                    handler.sendMessage(m);
                    return;
                }
                plat.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform arg0, int arg1, Throwable arg2) {
                        if (handler != null) {
                            Message m = handler.obtainMessage();
                            m.what = 0;
                            handler.sendMessage(m);
                        }
                    }

                    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                        if (handler != null) {
                            Message m = handler.obtainMessage();
                            m.what = 4;
                            handler.sendMessage(m);
                        }
                    }

                    public void onCancel(Platform arg0, int arg1) {
                    }
                });
                plat.showUser(null);
                return;
            case 6:
                Email.ShareParams ep = new Email.ShareParams();
                // content serves as both subject and body, and imagePath is attached as given.
                ep.title = content;
                ep.text = content;
                ep.imagePath = imagePath;
                plat = ShareSDK.getPlatform(context, "Email");
                // As in the SMS case, no listener is set, so handler hears nothing.
                plat.share(ep);
                return;
            // Unrecognized codes return silently without touching handler.
            default:
                return;
        }
    }
}
