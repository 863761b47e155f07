/*
 * Exposes file-scanning operations to Weex JavaScript as a module. Each @JSMethod forwards to the
 * object returned by a manager's getInstance(), and passes the Weex instance's Context wherever
 * that manager takes one. Per-source scans report through an OnResultListener, whose code and
 * JSONArray onCallback wraps into one JSONObject and delivers with invokeAndKeepAlive. The generic
 * scan method instead uses FileScanManager's own listener and plain invoke. The stop methods halt
 * each manager, and the add/remove methods edit the MIME type, extension and header filters on the
 * same getInstance() objects that scan uses.
 */
package com.zennotia.scanfilesdkwx;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zennotia.scanfilesdkwx.scan.AlbumScanManager;
import com.zennotia.scanfilesdkwx.scan.AttachmentScanManager;
import com.zennotia.scanfilesdkwx.scan.AudioScanManager;
import com.zennotia.scanfilesdkwx.scan.ConvertUtil;
import com.zennotia.scanfilesdkwx.scan.OnResultListener;
import com.zennotia.scanfilesdkwx.scan.VideoScanManager;
import com.zennotia.scanfilesdkwx.scan.audio.OtherAudioScanManager;
import com.zennotia.scanfilesdkwx.scan.audio.QQAudioScanManager;
import com.zennotia.scanfilesdkwx.scan.audio.WXAudioScanManager;
import com.zennotia.scanfilesdkwx.scan.file.OtherAttachmentScanManager;
import com.zennotia.scanfilesdkwx.scan.file.QQAttachmentScanManager;
import com.zennotia.scanfilesdkwx.scan.file.WXAttachmentScanManager;
import com.zennotia.scanfilesdkwx.scan.image.OtherImageScanManager;
import com.zennotia.scanfilesdkwx.scan.image.QQImageScanManager;
import com.zennotia.scanfilesdkwx.scan.image.WXImageScanManager;
import com.zennotia.scanfilesdkwx.scan.video.OtherVideoScanManager;
import com.zennotia.scanfilesdkwx.scan.video.QQVideoScanManager;
import com.zennotia.scanfilesdkwx.scan.video.WXVideoScanManager;

import java.util.List;

/**
 * Every method reaches the Android Context through mWXSDKInstance, the Weex instance that WXModule
 * holds for this module, so these methods need a module bound to a live Weex instance.
 */
public class ScanFileSdkWXModule extends WXModule {

    /**
     * Shared reply path for every per-source scan. A null callback is skipped, so JavaScript may
     * omit it. invokeAndKeepAlive keeps the Weex callback registered after firing, so each
     * onResult a manager sends for one scan reaches JavaScript, not just the first.
     */
    private void onCallback(int code, Object object, JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }

        // The reply has the shape {"code": code, "data": object}. For a scan, object is the
        // manager's JSONArray, placed as-is under "data".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("data", object);
        jsCallback.invokeAndKeepAlive(jsonObject);
    }

    /**
     * Starts a media refresh through ImageScanManager. Completion is reported as the fixed string
     * "refresh finished", and the path and uri from onScanCompleted are not passed on. Because
     * this uses plain invoke, Weex releases the callback after the first completion it delivers.
     */
    @JSMethod
    public void refresh(final JSCallback jsCallback) {
        ImageScanManager.getInstance().refresh(
                mWXSDKInstance.getContext(), new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Weex passes null here when JavaScript calls refresh without a callback,
                        // so the guard keeps the listener from failing on a completed scan.
                        if (jsCallback != null) {
                            jsCallback.invoke("refresh finished");
                        }
                    }
                });
    }

    /**
     * Works synchronously on the calling thread. It fetches a thumbnail Bitmap for videoPath and
     * kind from VideoScanManager, encodes it to a Base64 string with ConvertUtil, and replies with
     * that string alone, without the code wrapper that onCallback adds.
     */
    @JSMethod
    public void getVieoThumbnail(String videoPath, int kind, JSCallback jsCallback) {
        Bitmap bitmap = VideoScanManager.getInstance().getVieoThumbnail(videoPath, kind);
        String base64 = ConvertUtil.convertBitmap(bitmap);
        // Recycling must come after conversion, because a recycled Bitmap's pixels can no longer
        // be read. The Base64 string already holds the encoded data, so freeing the pixel memory
        // here does not affect the reply.
        bitmap.recycle();
        if (jsCallback != null) {
            jsCallback.invoke(base64);
        }
    }

    /**
     * The WX, QQ and Other scans for each media type follow one pattern: kind goes to the matching
     * manager, and the anonymous listener hands code and jsonArray to onCallback.
     */
    @JSMethod
    public void scanWXImage(int kind, final JSCallback jsCallback) {
        // Unlike the Album, Other and video/audio/attachment managers, the WX and QQ image
        // managers get no Context, only kind and the listener.
        WXImageScanManager.getInstance().scanWXImage(kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanQQImage(int kind, final JSCallback jsCallback) {
        QQImageScanManager.getInstance().scanQQImage(kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * AlbumScanManager serves both scanAlbum and scanShot, and stopScanAlbum is the only stop call
     * made on it.
     */
    @JSMethod
    public void scanAlbum(int kind, final JSCallback jsCallback) {
        // The Context comes from mWXSDKInstance at call time, so the scan runs against whichever
        // Android context hosts this Weex instance.
        AlbumScanManager.getInstance().scanAlbum(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * Starts the shot scan on AlbumScanManager with only the Context and listener.
     */
    @JSMethod
    public void scanShot(int kind, final JSCallback jsCallback) {
        AlbumScanManager.getInstance().scanShot(mWXSDKInstance.getContext(), new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanOtherImage(int kind, final JSCallback jsCallback) {
        OtherImageScanManager.getInstance().scanOtherImage(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * General video scan through VideoScanManager, the same manager getVieoThumbnail uses. It
     * takes only the Context and listener.
     */
    @JSMethod
    public void scanVideo(int kind, final JSCallback jsCallback) {
        VideoScanManager.getInstance().scanVideo(mWXSDKInstance.getContext(), new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * The WX, QQ and Other video managers each get the Context, kind and listener, and each has
     * its own stop method below.
     */
    @JSMethod
    public void scanWXVideo(int kind, final JSCallback jsCallback) {
        WXVideoScanManager.getInstance().scanWXVideo(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanQQVideo(int kind, final JSCallback jsCallback) {
        QQVideoScanManager.getInstance().scanQQVideo(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanOtherVideo(int kind, final JSCallback jsCallback) {
        OtherVideoScanManager.getInstance().scanOtherVideo(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * General audio scan through AudioScanManager with only the Context and listener. Results come
     * back in the same {code, data} shape as every other per-source scan.
     */
    @JSMethod
    public void scanAudio(int kind, final JSCallback jsCallback) {
        AudioScanManager.getInstance().scanAudio(mWXSDKInstance.getContext(), new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanWXAudio(int kind, final JSCallback jsCallback) {
        WXAudioScanManager.getInstance().scanWXAudio(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanQQAudio(int kind, final JSCallback jsCallback) {
        QQAudioScanManager.getInstance().scanQQAudio(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanOtherAudio(int kind, final JSCallback jsCallback) {
        OtherAudioScanManager.getInstance().scanOtherAudio(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * General attachment scan through AttachmentScanManager with only the Context and listener,
     * paired with stopScanAttachment.
     */
    @JSMethod
    public void scanAttachment(int kind, final JSCallback jsCallback) {
        AttachmentScanManager.getInstance().scanAttachment(mWXSDKInstance.getContext(), new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * The WX, QQ and Other attachment managers take the Context, kind and listener, like the
     * source-specific audio and video scans.
     */
    @JSMethod
    public void scanWXAttachment(int kind, final JSCallback jsCallback) {
        WXAttachmentScanManager.getInstance().scanWXAttachment(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanQQAttachment(int kind, final JSCallback jsCallback) {
        QQAttachmentScanManager.getInstance().scanQQAttachment(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    @JSMethod
    public void scanOtherAttachment(int kind, final JSCallback jsCallback) {
        OtherAttachmentScanManager.getInstance().scanOtherAttachment(mWXSDKInstance.getContext(), kind, new OnResultListener() {
            @Override
            public void onResult(int code, JSONArray jsonArray) {
                onCallback(code, jsonArray, jsCallback);
            }
        });
    }

    /**
     * Scans the given keys through FileScanManager, images through ImageScanManager so that the
     * image filters set here apply. Unlike the per-source scans, the result is the
     * bare array without a code, and it is sent with plain invoke, so the callback is released
     * after the first result.
     */
    @JSMethod
    public void scan(List<String> keys, String kind, boolean scanOrigin, final JSCallback jsCallback) {
        // One listener is built before the kind dispatch and shared by every branch, so each kind
        // replies with the bare array through the same callback.
        FileScanManager.OnResultListener onResultListener = new FileScanManager.OnResultListener() {
            @Override
            public void onResult(JSONArray jsonArray) {
                if (jsCallback != null) {
                    jsCallback.invoke(jsonArray);
                }
            }
        };

        // Matching ignores case, so "Image" and "IMAGE" both route to ImageScanManager. A null
        // kind matches no branch, since equalsIgnoreCase(null) returns false, and falls through to
        // the generic scan with kind null.
        if ("image".equalsIgnoreCase(kind)) {
            ImageScanManager.getInstance().scan(mWXSDKInstance.getContext(), keys, onResultListener);
        } else if ("video".equalsIgnoreCase(kind)) {
            // Video, audio and file scans all go to FileScanManager, so the video, audio and file
            // filter methods further down shape these three branches.
            FileScanManager.getInstance().scanVideo(mWXSDKInstance.getContext(), keys, onResultListener);
        } else if ("audio".equalsIgnoreCase(kind)) {
            FileScanManager.getInstance().scanAudio(mWXSDKInstance.getContext(), keys, onResultListener);
        } else if ("file".equalsIgnoreCase(kind)) {
            FileScanManager.getInstance().scanFile(mWXSDKInstance.getContext(), keys, onResultListener);
        } else {
            // Any other string, for example "document", is passed unchanged to FileScanManager's
            // generic scan, with both remaining arguments null.
            FileScanManager.getInstance().scan(mWXSDKInstance.getContext(), keys, kind, null, null, onResultListener);
        }
    }

    /**
     * Each stop method forwards to the stopScan of the manager that the matching scan method
     * started. No stop is defined for the generic scan method.
     */
    @JSMethod
    public void stopScanAlbum() {
        AlbumScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanWXImage() {
        WXImageScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanQQImage() {
        QQImageScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanOtherImage() {
        OtherImageScanManager.getInstance().stopScan();
    }

    /**
     * Stops only the general VideoScanManager scan. Scans started on the WX, QQ or Other video
     * managers need their own stop calls.
     */
    @JSMethod
    public void stopScanVideo() {
        VideoScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanWXVideo() {
        WXVideoScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanQQVideo() {
        QQVideoScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanOtherVideo() {
        OtherVideoScanManager.getInstance().stopScan();
    }

    /**
     * Stops only the general AudioScanManager scan. The source-specific audio managers are stopped
     * separately below.
     */
    @JSMethod
    public void stopScanAudio() {
        AudioScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanWXAudio() {
        WXAudioScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanQQAudio() {
        QQAudioScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanOtherAudio() {
        OtherAudioScanManager.getInstance().stopScan();
    }

    /**
     * Stops only the general AttachmentScanManager scan. The WX, QQ and Other attachment managers
     * each have their own stop.
     */
    @JSMethod
    public void stopScanAttachment() {
        AttachmentScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanWXAttachment() {
        WXAttachmentScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanQQAttachment() {
        QQAttachmentScanManager.getInstance().stopScan();
    }

    @JSMethod
    public void stopScanOtherAttachment() {
        OtherAttachmentScanManager.getInstance().stopScan();
    }

    /**
     * Image filters live on ImageScanManager, the manager that scan uses for kind "image". Video,
     * audio and file filters live on FileScanManager instead.
     */
    @JSMethod
    public void addImageMimeType(String mimeType) {
        ImageScanManager.getInstance().addImageMimeType(mimeType);
    }

    @JSMethod
    public void removeImageMimeType(String mimeType) {
        ImageScanManager.getInstance().removeImageMimeType(mimeType);
    }

    /**
     * Clears every image MIME type filter at once, unlike removeImageMimeType, which drops only
     * the one value given.
     */
    @JSMethod
    public void removeAllImageMimeTypes() {
        ImageScanManager.getInstance().removeAllImageMimeTypes();
    }

    /**
     * Extension filters are edited one value at a time through add/remove, or cleared together
     * with removeAllImageExts.
     */
    @JSMethod
    public void addImageExt(String ext) {
        ImageScanManager.getInstance().addImageExt(ext);
    }

    @JSMethod
    public void removeImageExt(String ext) {
        ImageScanManager.getInstance().removeImageExt(ext);
    }

    @JSMethod
    public void removeAllImageExts() {
        ImageScanManager.getInstance().removeAllImageExts();
    }

    /**
     * Header filters follow the same add, remove and remove-all pattern as MIME types and
     * extensions, on the same ImageScanManager instance.
     */
    @JSMethod
    public void addImageHeader(String header) {
        ImageScanManager.getInstance().addImageHeader(header);
    }

    @JSMethod
    public void removeImageHeader(String header) {
        ImageScanManager.getInstance().removeImageHeader(header);
    }

    @JSMethod
    public void removeAllImageHeaders() {
        ImageScanManager.getInstance().removeAllImageHeaders();
    }

    /**
     * Video filters on FileScanManager shape the "video" branch of scan, which calls
     * FileScanManager.scanVideo.
     */
    @JSMethod
    public void addVideoMimeType(String mimeType) {
        FileScanManager.getInstance().addVideoMimeType(mimeType);
    }

    @JSMethod
    public void removeVideoMimeType(String mimeType) {
        FileScanManager.getInstance().removeVideoMimeType(mimeType);
    }

    @JSMethod
    public void removeAllVideoMimeTypes() {
        FileScanManager.getInstance().removeAllVideoMimeTypes();
    }

    /**
     * Video extension filters go to the same FileScanManager instance as the video MIME types.
     */
    @JSMethod
    public void addVideoExt(String ext) {
        FileScanManager.getInstance().addVideoExt(ext);
    }

    @JSMethod
    public void removeVideoExt(String ext) {
        FileScanManager.getInstance().removeVideoExt(ext);
    }

    @JSMethod
    public void removeAllVideoExts() {
        FileScanManager.getInstance().removeAllVideoExts();
    }

    /**
     * Video header filters complete the three video filter kinds: MIME types, extensions and
     * headers.
     */
    @JSMethod
    public void addVideoHeader(String header) {
        FileScanManager.getInstance().addVideoHeader(header);
    }

    @JSMethod
    public void removeVideoHeader(String header) {
        FileScanManager.getInstance().removeVideoHeader(header);
    }

    @JSMethod
    public void removeAllVideoHeaders() {
        FileScanManager.getInstance().removeAllVideoHeaders();
    }

    /**
     * Audio filters on FileScanManager shape the "audio" branch of scan, which calls scanAudio.
     */
    @JSMethod
    public void addAudioMimeType(String mimeType) {
        FileScanManager.getInstance().addAudioMimeType(mimeType);
    }

    @JSMethod
    public void removeAudioMimeType(String mimeType) {
        FileScanManager.getInstance().removeAudioMimeType(mimeType);
    }

    @JSMethod
    public void removeAllAudioMimeTypes() {
        FileScanManager.getInstance().removeAllAudioMimeTypes();
    }

    /**
     * Audio extension filters are set on the same FileScanManager instance as the audio MIME
     * types.
     */
    @JSMethod
    public void addAudioExt(String ext) {
        FileScanManager.getInstance().addAudioExt(ext);
    }

    @JSMethod
    public void removeAudioExt(String ext) {
        FileScanManager.getInstance().removeAudioExt(ext);
    }

    @JSMethod
    public void removeAllAudioExts() {
        FileScanManager.getInstance().removeAllAudioExts();
    }

    /**
     * Audio header filters complete the three audio filter kinds on FileScanManager.
     */
    @JSMethod
    public void addAudioHeader(String header) {
        FileScanManager.getInstance().addAudioHeader(header);
    }

    @JSMethod
    public void removeAudioHeader(String header) {
        FileScanManager.getInstance().removeAudioHeader(header);
    }

    @JSMethod
    public void removeAllAudioHeaders() {
        FileScanManager.getInstance().removeAllAudioHeaders();
    }

    /**
     * File filters on FileScanManager shape the "file" branch of scan, which calls scanFile.
     */
    @JSMethod
    public void addFileMimeType(String mimeType) {
        FileScanManager.getInstance().addFileMimeType(mimeType);
    }

    @JSMethod
    public void removeFileMimeType(String mimeType) {
        FileScanManager.getInstance().removeFileMimeType(mimeType);
    }

    @JSMethod
    public void removeAllFileMimeTypes() {
        FileScanManager.getInstance().removeAllFileMimeTypes();
    }

    /**
     * File extension filters follow the same add, remove and remove-all pattern as the other
     * filter kinds.
     */
    @JSMethod
    public void addFileExt(String ext) {
        FileScanManager.getInstance().addFileExt(ext);
    }

    @JSMethod
    public void removeFileExt(String ext) {
        FileScanManager.getInstance().removeFileExt(ext);
    }

    @JSMethod
    public void removeAllFileExts() {
        FileScanManager.getInstance().removeAllFileExts();
    }

    /**
     * File header filters are the last filter kind. A remove-all call clears only its own kind and
     * media type, leaving every other filter set in place.
     */
    @JSMethod
    public void addFileHeader(String header) {
        FileScanManager.getInstance().addFileHeader(header);
    }

    @JSMethod
    public void removeFileHeader(String header) {
        FileScanManager.getInstance().removeFileHeader(header);
    }

    @JSMethod
    public void removeAllFileHeaders() {
        FileScanManager.getInstance().removeAllFileHeaders();
    }

}
