/*
 * Holds one app-wide flag, bigPicture, in a lazily created singleton. getInstance builds the
 * object once under a class lock: the constructor picks a default from the device's memory
 * figures, then a properties file in the app's files directory, if one exists, replaces it.
 * Callers change the public field and then call save, which writes the value back to that same
 * file. A file that fails to load or to be written is deleted, so the next start uses the
 * memory-based default.
 */
package com.sysatix.collage.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Configuration {
    
    /**
     * volatile lets the unlocked first null check in getInstance see only a fully built, already
     * loaded object.
     */
    private static volatile Configuration instance = null;
    private Context context;
    public boolean bigPicture;
    
    private Configuration(Context context) {
        this.context = context;
        bigPicture = defaultUseBigPicture();
    }
    
    public static Configuration getInstance(Context context) {
        if (instance == null) {
            synchronized (Configuration.class) {
                if (instance == null) {
                    // The application context is kept so the singleton never holds an Activity;
                    // only the first caller's context is used, later ones are ignored.
                    // It is published only once its saved setting is loaded.
                    Configuration config = new Configuration(context.getApplicationContext());
                    
                    // load configurations
                    File file = config.getConfigFile();
                    if (file.exists()) {
                        try {
                            Properties properties = new Properties();
                            try (FileInputStream fis = new FileInputStream(file)) {
                                properties.load(fis);
                            }
                            
                            // A file without the key, or with any value other than "true" in any
                            // letter case, yields false rather than the memory-based default.
                            config.bigPicture = Boolean.TRUE.toString().equalsIgnoreCase(properties.getProperty("bigPicture"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // After a failed load the field keeps the default the constructor
                            // chose.
                            if (file.exists()) {
                                // make sure the next read will not throw exception again
                                file.delete();
                            }
                        }
                    }
                    instance = config;
                }
            }
        }
        return instance;
    }
    
    public void save() {
        
        Properties properties = new Properties();
        // The value comes from the singleton, not from this; since instances are only made inside
        // getInstance, the two are the same object.
        properties.put("bigPicture", String.valueOf(instance.bigPicture));
        
        File file = getConfigFile();
        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                properties.save(fos, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    private File getConfigFile() {
        // The file is named after the class's simple name and sits directly in the app's files
        // directory; mkdirs makes sure that directory exists before any read or write.
        File file = new File(context.getFilesDir(), Configuration.class.getSimpleName());
        file.getParentFile().mkdirs();
        return file;
    }
    
    /**
     * Returns true only on API 11 or later, on a device not flagged as low-RAM, with a large
     * memory class of at least 64 MB. For example, 48 gives false and 128 gives true. Any
     * exception also gives false.
     */
    @SuppressLint("NewApi")
    private boolean defaultUseBigPicture() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // isLowRamDevice needs API 19, so it is only called above JELLY_BEAN_MR2, which is
                // API 18.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && am.isLowRamDevice()) {
                    // Low RAM device, use low res version
                    return false;
                } else {
                    return am.getLargeMemoryClass() >= 64;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
}
