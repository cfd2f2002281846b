/*
 * Appends timestamped, tab-separated log lines to a file under LogConfig's base directory, doing
 * all file writes on one background HandlerThread. write and deleteSdLog create the single shared
 * Logger on first use. Logger.init queues a clear message first, so an oversized file is removed
 * before any queued line is appended. Each log call posts a message, and lines reach the file in
 * posting order. A line is written only if LogConfig.isEnabled holds both when it is posted and
 * when it is handled.
 */
package com.baidu.platformsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
	public static  final String TAG = "BaiduPlatformSDK";
	
	/**
	 * Created lazily inside the class-locked static methods, so one Logger and one background
	 * thread exist at most.
	 */
	private static Logger sLogger;
	
	private static synchronized void write(String tag, String message) {
        if (null == sLogger) {
            sLogger = new Logger();
            sLogger.init();
        }
        sLogger.log(tag, message);
    }
	
	public static void logMessage(String tag, String message){
		write(tag, message);//log写入sd卡
	}
	
	public static void logClassMessage(Class<?> classname, String message){
	}
	
	public static void logDebug(String tag, String message){
	}
	
	public static void logError(String tag, String message){
	}

	public static void debug(String tag, String message) {
		logDebug(tag, message);
	}

	public static void info(String tag, String message) {
		logDebug(tag, message);
	}

	public static void error(String tag, String message) {
		logError(tag, message);
	}

	public static void log(String tag, String message) {
		logMessage(tag, message);
	}
	
	/**
	 * 删除sd卡上的日志
	 */
	public static synchronized void deleteSdLog() {
		if (null == sLogger) {
			sLogger = new Logger();
			sLogger.init();
		}
		// Runs on the caller's thread, not the handler thread, and deletes the file whatever its
		// size.
		sLogger.delSdLog();
	}
	
	private static class Logger {
        private static final int MSG_LOG = 0;
        private static final int MSG_CLEAR = 1;

        private static final String LOG_DIR_NAME = "com.baidu.plaformsdk";
        private static final String LOG_FILE_NAME = "log.txt";
        /**
         * 1024 * 1024 = 1048576 bytes; the size is checked only once per Logger, when init queues
         * the clear message.
         */
        private static final long MAX_LOG_SIZE = 1024 * 1024;

        private HandlerThread thread;
        private Handler handler;
        /**
         * SimpleDateFormat keeps mutable state; it is used only from the handler thread. Locale.US
         * keeps the digits ASCII.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        
        public Logger() {
        }

        public synchronized void init() {
            thread = new HandlerThread("BDPlatformSDK Thread");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Thread.interrupted also clears the interrupt flag; the current message is
                    // dropped.
                    if (Thread.interrupted()) {
                        return;
                    }

                    // Checked again here so lines queued before logging was turned off are not
                    // written.
                    if (!LogConfig.isEnabled()) {
                        return;
                    }

                    if (msg.what == MSG_LOG) {
                        Item log = (Item) msg.obj;
                        writeLog(formatLogLine(dateFormat, log.millis, log.tag, log.message));
                    } else if (msg.what == MSG_CLEAR) {
                        deleteOldLogFile();
                    }
                }
            };
            // Because this is the first message on the new queue, the size check runs before any
            // log line is appended.
            Message msg = handler.obtainMessage();
            msg.what = MSG_CLEAR;
            handler.sendMessage(msg);
        }

        public synchronized void log(String tag, String message) {
            if (!LogConfig.isEnabled()) {
                return;
            }

            Message msg = handler.obtainMessage();
            msg.what = MSG_LOG;
            Item log = new Item();
            // The time is taken at call time, so delay in the queue does not shift the timestamp.
            log.millis = System.currentTimeMillis();
            log.tag = tag;
            log.message = message;
            msg.obj = log;
            handler.sendMessage(msg);
        }

        private static String getLogDirectory() {
            return LogConfig.getBaseDir() + File.separator + LOG_DIR_NAME;
        }

        /**
         * Deletes only at or above the limit: 1048576 bytes is deleted, 1048575 is kept. Returns
         * true only when the delete succeeds, and the file can grow past the limit until the next
         * init.
         */
        private static boolean deleteOldLogFile() {
            File logDir = new File(getLogDirectory());
            if (!logDir.exists()) {
                return false;
            }

            File logFile = new File(logDir, LOG_FILE_NAME);
            if (!logFile.exists()) {
                return false;
            }

            if (logFile.length() < MAX_LOG_SIZE) {
                return false;
            }

            return logFile.delete();
        }
        
        /**
         * Any exception, such as a SecurityException from file access, is reported as false.
         */
        public boolean delSdLog() {
        	try {
        		File logDir = new File(getLogDirectory());
	            if (!logDir.exists()) {
	                return false;
	            }
	            
	            File logFile = new File(logDir, LOG_FILE_NAME);
	            if (!logFile.exists()) {
	                return false;
	            }
	            
                return logFile.delete();
        	} catch (Exception e) {
                return false;
            }
        }

        private void writeLog(String line) {
            File logDir = new File(getLogDirectory());
            if (!logDir.exists()) {
                // A mkdirs failure is not checked here; it surfaces as the FileNotFoundException
                // below.
                logDir.mkdirs();
            }

            BufferedOutputStream bos = null;
            try {
                // true opens the file in append mode; the file is opened and closed again for
                // every line.
                bos = new BufferedOutputStream(new FileOutputStream(new File(logDir, LOG_FILE_NAME), true));
                bos.write(line.getBytes("utf-8"));

                // The finally block still runs after this return, closing the stream and flushing
                // the buffered bytes.
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private static String formatLogLine(SimpleDateFormat format, long millis, String tag, String message) {
            // Produces "yyyy-MM-dd HH:mm:ss<TAB>tag<TAB>message" ending in a newline.
            return format.format(new Date(millis)) + "\t" + tag + "\t" + message + "\n";
        }

        private static class Item {
            public long millis;
            public String tag;
            public String message;
        }
    }
}
