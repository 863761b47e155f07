/*
 * Runs a scripted uni-app session on Robolectric: it copies a folder into the emulated external
 * storage, registers the media provider and gives each of the two modules its own WXSDKInstance.
 * Each call in the js property is matched, resolved by reflection to a @JSMethod, fed JSON-parsed
 * arguments and printing callbacks, then followed by a looper run so its answers print before the
 * next call starts.
 */
package example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.raldalor.common.fileviewlibs.FileSearchModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zennotia.scanfilesdkwx.ScanFileSdkWXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import media.MediaIndexProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example host: does the part of a uni-app page that loads the two native modules and calls their
 * JS methods; $STORAGE in the arguments stands for the device's external storage. Run with
 * mvn -q test -Dtest=UniAppHost -Dstorage=example/storage -Djs='ScanFileSdkWXModule.refresh();ScanFileSdkWXModule.scanAlbum(10)'
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /**
     * Group 1 is the module key, group 2 the method and group 3 the argument text up to the last
     * closing parenthesis; ScanFileSdkWXModule.scanAlbum(10) gives ScanFileSdkWXModule, scanAlbum
     * and 10.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    /**
     * Time of the latest printed answer, set by the callbacks and read by runLooper to tell when
     * answers have gone quiet.
     */
    private long lastCallback;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        copy(new File(System.getProperty("storage", "example/storage")), storage);
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");

        Map<String, WXModule> modules = new HashMap<>();
        modules.put("FileSearchModule", new FileSearchModule());
        modules.put("ScanFileSdkWXModule", new ScanFileSdkWXModule());
        for (WXModule module : modules.values()) {
            module.mWXSDKInstance = new WXSDKInstance(context);
        }

        // An unset property yields one empty string, which fails the pattern; empty pieces from a
        // trailing semicolon are skipped the same way.
        for (String call : System.getProperty("js", "").split(";")) {
            Matcher m = CALL.matcher(call.trim());
            if (!m.matches()) {
                continue;
            }
            WXModule module = modules.get(m.group(1));
            Method method = findMethod(module, m.group(2));
            // $STORAGE is replaced as plain text before parsing, so it must sit inside a quoted
            // string to become a JSON string.
            JSONArray args = JSON.parseArray("[" + m.group(3).replace("$STORAGE", storage.getAbsolutePath()) + "]");
            Type[] types = method.getGenericParameterTypes();
            Object[] params = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                // JSCallback parameters take no argument; each other parameter takes the next
                // array element converted to its declared type, so scanAlbum(10) gets 10 and a
                // printer.
                params[i] = types[i] == JSCallback.class ? callback(call.trim()) : args.getObject(next++, types[i]);
            }
            method.invoke(module, params);
            runLooper();
        }
    }

    /** The frame the device's decoder would give for a video: 64x64, 1 s long. */
    public static void registerFrame(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, 500000, frame);
    }

    private static Method findMethod(WXModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name);
    }

    private JSCallback callback(final String call) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                print("invoke", data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print("invokeAndKeepAlive", data);
            }

            private void print(String how, Object data) {
                lastCallback = System.currentTimeMillis();
                System.out.println(call + " " + how + ": " + (data instanceof String ? data : JSON.toJSONString(data)));
            }
        };
    }

    /** Runs the main looper until no callback has come for two seconds (one minute at most). */
    private void runLooper() throws InterruptedException {
        long start = System.currentTimeMillis();
        lastCallback = start;
        while (System.currentTimeMillis() - lastCallback < 2000 && System.currentTimeMillis() - start < 60000) {
            // Each pass runs what was posted to the main looper, then sleeps 10 ms so background
            // threads can post more; an answer at 1.5 s followed by silence ends the loop near 3.5
            // s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void copy(File from, File to) throws Exception {
        // listFiles gives null for anything that is not a readable directory, and such a path is
        // copied as one file, replacing any existing one.
        File[] children = from.listFiles();
        if (children == null) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String ext = MimeTypeMap.getFileExtensionFromUrl(to.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // Only video types, found by the target name's extension, get a fake decoder frame.
            if (type != null && type.startsWith("video/")) {
                registerFrame(to.getAbsolutePath());
            }
            return;
        }
        to.mkdirs();
        for (File child : children) {
            copy(child, new File(to, child.getName()));
        }
    }
}
