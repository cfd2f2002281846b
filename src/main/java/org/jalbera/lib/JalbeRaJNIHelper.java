/*
 * Acts as the Java side of a native game engine on Android: the engine calls these static methods
 * for storage paths, package and device details, SDK login, payment and analytics, update
 * installation, web views, dialogs and Bluetooth, and this class reports back through the declared
 * native methods. All state is static, and setContext, setActivity and setGLSurfaceView must run
 * first, because later calls dereference appContext, activityRef or glViewRef. UI and SDK work is
 * posted to the activity's UI thread as task objects. Events for the engine are queued on the GL
 * view with queueEvent and are dropped when that weakly held view is gone. copyAssets extracts
 * packaged assets to storage, driven by an encrypted assets.list of paths and MD5 digests, and
 * falls back to copying the whole asset tree. Bluetooth input is rebuilt into length-prefixed
 * messages by analyzeBluetoothPacket, using static counters that persist between chunks.
 */
package org.jalbera.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.SsjjFNSpecial;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;
import com.ssjj.fnsdk.platform.FNConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds only static state and static methods, so the single INSTANCE returned by getInstance has
 * no fields of its own. Every caller shares the same paths, SDK user data, flags and Bluetooth
 * state.
 */
public class JalbeRaJNIHelper
{		
	/**
	 * Name of the SharedPreferences file where onCreateNewApk stores LastDownloadApk and
	 * installApk stores LastCompleteApk, both integer version codes.
	 */
	public static final String UPDATE_PREFS_NAME = "4399_UPDATE";
	
	public static final String LOGIN_EVENT_KEY = "4399_LOGIN";
	public static final String TOKEN_KEY = "4399_token";
	public static final String USER_ID_KEY = "4399_uid";
	public static final String USER_NAME_KEY = "4399_uname";
	public static final int FEATURE_NOTCH_VIVO = 0x00000020;
	private static final int PLATFORM_CODE_5 = 5;
	private static final int PLATFORM_CODE_17 = 17;
	private static final int PLATFORM_CODE_26 = 26;
	private static final int PLATFORM_CODE_68 = 68;
	private static final int PLATFORM_CODE_66 = 66;
	private static final int PLATFORM_CODE_132 = 132;
	private static final int PLATFORM_CODE_166 = 166;
	
	private static JalbeRaJNIHelper INSTANCE = new JalbeRaJNIHelper();

	private JalbeRaJNIHelper()
	{
	}

	public static JalbeRaJNIHelper getInstance()
	{
		return INSTANCE;
	}
	
	// Context of app extracted here
	static Context appContext;
	
	// GL View of the app to post events
	static WeakReference<GLView> glViewRef;
	
	// Reference to activity to show UI elements
	public static WeakReference<Activity> activityRef;
	
	static JalbeRaDelegate updateListener;
	
	private static String sdkUserId;
	static String sdkOriginUserId;
	private static String sdkUserName;
	private static String sdkExt;
	private static String sdkToken;
	
	static String statusText = "";
	
	/**
	 * Must run before any method that builds storage paths or opens assets, since those read
	 * appContext. The field is assigned first because getAbsolutePathForStorage, called right
	 * below, already depends on it.
	 */
	public static void setContext(Context context)
	{
		JalbeRaJNIHelper.appContext = context;
		final String assetsFolderPath = getAbsolutePathForStorage("assets/");
    	File assetsFolder = new File(assetsFolderPath);
    	if(!assetsFolder.exists())
    	{
            assetsFolder.mkdirs();   // Files will be stored in "assets" folder, which aligns with Android Asset Tags          		
    	}
        // The path handed to native code keeps the trailing slash that getAbsolutePathForStorage
        // received in its argument.
        nativeSetExternalAssetPath(assetsFolderPath);
        Log.d("setcontext", "nativeSetExternalAssetPath");
        
        // The update directory goes through the same steps and is reported separately to
        // nativeSetExternalUpdatePath.
        final String updateFolderPath = getAbsolutePathForStorage("update/");
        File updateFolder = new File(updateFolderPath);
        if(!updateFolder.exists())
        {
        	updateFolder.mkdirs();
        }
        nativeSetExternalUpdatePath(updateFolderPath);
        Log.d("setcontext", "nativeSetExternalUpdatePath");
	}
	
	private static void initHelper()
	{
	}
	
	public static void setActivity(Activity activity)
	{
		JalbeRaJNIHelper.activityRef = new WeakReference<Activity>(activity);
	}
	
	public static void setGLSurfaceView(GLView v)
	{
		JalbeRaJNIHelper.glViewRef = new WeakReference<GLView>(v);
	}
	
	/**
	 * Builds the app-specific external path without checking whether external storage is mounted,
	 * unlike getAbsolutePathForStorage. It takes the package name from the given ApplicationInfo
	 * rather than from appContext.
	 */
	public static String getAbsolutePathOnExternalStorage(ApplicationInfo info, String relativePath)
	{
		return Environment.getExternalStorageDirectory() + "/Android/data/" + info.packageName + "/files/" + relativePath;
	}
	
	/**
	 * Picks app-specific external storage when it is mounted and internal files storage otherwise,
	 * so one relative path can map to two roots if the mount state changes between runs. Example:
	 * "assets/" for package p gives <external>/Android/data/p/files/assets/ when mounted, else
	 * <filesDir>/assets/.
	 */
	public static String getAbsolutePathForStorage(String relativePath)
	{
		String path = "";
		String externalPath = Environment.getExternalStorageState();
		if (externalPath.equals(Environment.MEDIA_MOUNTED)){
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + JalbeRaJNIHelper.appContext.getApplicationInfo().packageName + "/files/" + relativePath;
		}
		else {
			path = JalbeRaJNIHelper.appContext.getFilesDir().getAbsolutePath() + "/" + relativePath;
		}	
		return path;
	}
	

    /**
     * Decryption is done entirely in native code. copyAssetsFromList uses the result as the plain
     * text of the packaged assets.list.
     */
    private static String decryptString(String src)
    {
    	return nativeDesDecrypt(src);
    }

	  /**
	   * Compares hex digests case-insensitively, so an upper-case provided digest matches the
	   * lower-case output of computeStreamMd5. A null calculated digest, from an open, read-setup
	   * or algorithm failure, yields false.
	   */
	  private static boolean verifyDigestMatch(String providedDigest, String calculatedDigest)
	  {
	    boolean result = false;
		if (calculatedDigest == null) {
		  Log.e("YJMD5", "calculatedDigest NULL");
		}
		else{
    	  Log.i("YJMD5", "Calculated digest: " + calculatedDigest);
	      Log.i("YJMD5", "Provided digest: " + providedDigest);
	      result = calculatedDigest.equalsIgnoreCase(providedDigest);
		}
	    
	    return result;
	  }
	
	  // Verify the MD5 for the given file from the filesystem and return true if equals to the MD5 of the parameter
	  private static boolean verifyFileDigest(String providedDigest, File localFile)
	  {
		boolean result = false;

	    // A null or empty expected digest, or a null file, returns false without touching the
	    // file.
	    if((providedDigest == null) || providedDigest.equals("") || (localFile == null))
	    {
	    	Log.e("YJMD5", "MD5 String NULL or UpdateFile NULL");
	    }
	    else
	    {
	    	String calculatedDigest = computeFileMd5(localFile);
	    	result = verifyDigestMatch(providedDigest, calculatedDigest);
	    }
	    
	    return result;
	  }
	  
	  // Verify the MD5 for the given asset from the APK and return true if equals to the MD5 of the parameter
	  private static boolean verifyAssetDigest(String providedDigest, String fileName)
	  {
		boolean result = false;
			  
	    if((providedDigest == null) || providedDigest.equals("") || (fileName == null))
	    {
	    	Log.e("YJMD5", "MD5 String NULL or UpdateFile NULL");
	    }
	    else
	    {
	    	InputStream inputStream = null;
	    	try {
				// Opens the packaged asset. If opening fails, false is returned and no digest is
				// computed.
				inputStream = JalbeRaJNIHelper.appContext.getAssets().open(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			
	    	// computeStreamMd5 closes the asset stream itself.
	    	String calculatedDigest = computeStreamMd5(inputStream);
	    	result = verifyDigestMatch(providedDigest, calculatedDigest);
	    }
	    
	    return result;
	  }
	  
	  // Verify the MD5 for the given asset and the one on the filesystem and return true if their MD5 are equals
	  private static boolean verifyAssetFileDigest(String fileName, File localFile) {
		  // The packaged asset's digest is passed as the expected value and the stored file's as
		  // the calculated one. A missing stored file makes computeFileMd5 return null, so the
		  // result is false.
		  String calculatedDigest = "";
	      try {
	        calculatedDigest = computeStreamMd5(JalbeRaJNIHelper.appContext.getAssets().open(fileName));
	      }
	      catch (IOException e) {
	        e.printStackTrace();
	       return false;
	      }
	      
	      return verifyDigestMatch(calculatedDigest, computeFileMd5(localFile));
	    }
	  
	  // Compute MD5 and return as string from the given File
	  private static String computeFileMd5(File file) {
	    FileInputStream fileInputStream = null;
	    try {
	      // A missing or unopenable file yields null rather than an exception, and
	      // verifyDigestMatch treats null as a mismatch.
	      fileInputStream = new FileInputStream(file);
	    }
	    catch (FileNotFoundException failed) {
	      Log.e("YJMD5", "Exception while getting FileInputStream", failed);
	      return null;
	    }

	    return computeStreamMd5(fileInputStream);
	  }
	  
	  // Compute MD5 and return as string from the given inputStream
	  private static String computeStreamMd5(InputStream inputStream) {
		MessageDigest digest;
	    try {
	      // Returns null only when the MD5 algorithm is unavailable. A read error later in this
	      // method becomes a RuntimeException instead.
	      digest = MessageDigest.getInstance("MD5");
	    }
	    catch (NoSuchAlgorithmException failed) {
	      Log.e("YJMD5", "Exception while getting Digest", failed);
	      return null;
	    }

	    byte[] buffer = new byte[8192];
	    int length;
	    try {
	      // Reads in 8 KiB chunks until read stops returning a positive count, feeding each chunk
	      // to the digest.
	      while ((length = inputStream.read(buffer)) > 0) {
	        digest.update(buffer, 0, length);
	      }
	      byte[] sum = digest.digest();
	      // Signum 1 makes the digest a non-negative number, so toString(16) has no minus sign,
	      // but leading zero nibbles are dropped.
	      BigInteger bigInt = new BigInteger(1, sum);
	      String output = bigInt.toString(16); 
	      // Left-pads the hex string to 32 digits. Example: a digest whose first byte is 0x0a
	      // gives a 31-character string starting with "a", which becomes "0a..." after padding.
	      output = String.format("%32s", output).replace(' ', '0');
	      return output;
	    }
	    catch (IOException e) {
	      throw new RuntimeException("Unable to process file for MD5", e);
	    }
	    finally {
	      try {
	        // The stream is closed here on every path, including success, so callers must not
	        // reuse it afterwards.
	        inputStream.close();
	      } catch (IOException e) {
	        Log.e("YJMD5", "Exception on closing MD5 input stream", e);
	      }
	    }
	  }

	/**
	 * Copies input to output until end of stream and closes both streams whether the copy succeeds
	 * or fails. The nested finally still closes the output even if closing the input throws.
	 */
	private static void copyStream(InputStream input, OutputStream output)
	throws IOException
	{
	    try {
	        long counter = 0;
	        byte[] buffer = new byte[32768];
	        int read;
	
	        // read returns -1 only at end of stream, so the >= 0 test keeps looping through
	        // zero-length reads.
	        while((read = input.read(buffer)) >= 0)
	        {
	        	counter += read;
	            output.write(buffer, 0, read);
	            // Flush every 1 MB
	            if(counter > 1048576)
	            {
	            	// counter holds the bytes written since the last flush. With full 32 KiB reads
	            	// it first exceeds 1 MiB after 33 chunks (1,081,344 bytes) and then starts
	            	// again from 0.
	            	output.flush();
	            	counter = 0;
	            }
	        }
	        input.close();
	        output.flush();
	        output.close();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	// Rethrown after logging so copyAssetToStorage and copyAssetFile can report the
	    	// failure to the engine.
	    	throw e;
	    }
	    finally
	    {
	    	try {
	    		input.close();
	    	} finally {
	    		output.close();
	    	}
	    }
	}
	
	/**
	 * Always overwrites the stored copy of one asset path. copyAssetFile, by contrast, skips files
	 * whose MD5 already matches.
	 */
	static void copyAssetToStorage(String path) throws IOException
	{
		try
		{
		    AssetManager am = JalbeRaJNIHelper.appContext.getAssets();
		    String destPath = getAbsolutePathForStorage("assets/") + path;
		    File testFile = new File(destPath);
		    if(!testFile.exists())
		    {
		            testFile.getParentFile().mkdirs();  // If path includes directories, make them
		    }        
		    // A CopyFileTask for the path is queued on the GL thread before the copy starts.
		    // Progress, through CopyFileSuccessfulTask, is reported only after the copy returns.
		    postCopyFileSuccess(path);
		    copyStream(am.open(path), new FileOutputStream(destPath));
		    // copiedAssetCount is incremented before postCopyProgress, so the last file makes it
		    // equal totalAssetCount and forces a report.
		    ++copiedAssetCount;
		    postCopyProgress(destPath);
		}
		catch(Exception e)
		{
			// Any failure, including a missing asset, is queued to the engine with the exception
			// message and then rethrown to the caller.
			postCopyFileFailed(path, e.getLocalizedMessage());
			throw e;
		}
	}
	
	// Copy asset to storage only if it was modified
	static void copyAssetFile(String path, String digest) throws IOException
	{
		try
		{
			// digest may be the MD5 from assets.list or null. When it is null and a stored file
			// exists, the packaged asset is hashed here to compare against that file.
			AssetManager am = JalbeRaJNIHelper.appContext.getAssets();
		    String destPath = getAbsolutePathForStorage("assets/") + path;
		    File testFile = new File(destPath);
		    // A missing destination only needs its parent directories. An existing one is checked
		    // by MD5 first.
		    if(!testFile.exists())
		    {
		            testFile.getParentFile().mkdirs();
		    }
		    else
		    {
		    	// Check if asset file is already on storage
		    	if(digest == null)
		    	{
		    		digest = computeStreamMd5(am.open(path));
		    	}
		    	// A matching stored file counts as copied and reports progress without being
		    	// rewritten, so a rerun after an interrupted copy only redoes missing or changed
		    	// files.
		    	if(verifyFileDigest(digest, testFile))
		    	{
		    		++copiedAssetCount;
		    		postCopyProgress(destPath);
		    		return;
		    	}
		    }        
		    // Reached for missing files and for stored files whose digest differs, and the stored
		    // copy is then overwritten.
		    postCopyFileSuccess(path);
		    copyStream(am.open(path), new FileOutputStream(destPath));
		    ++copiedAssetCount;
		    postCopyProgress(destPath);
		}
		catch(Exception e)
		{
			postCopyFileFailed(path, e.getLocalizedMessage());
			throw e;
		}
	}

	/**
	 * Walks the packaged asset tree depth-first. Each file is copied through copyAssetFile with a
	 * null digest, so existing matching files are kept.
	 */
	static void copyAssetTree(String relativePath) throws IOException
	{
		AssetManager assetManager = JalbeRaJNIHelper.appContext.getAssets();
		
		try {
			String[] list = assetManager.list(relativePath);
			// AssetManager.list returns an empty array for a plain file and also for an empty
			// directory, so an empty directory is handed to copyAssetFile as a file.
			if(list.length == 0)	// This is a file
			{
				copyAssetFile(relativePath, null);
			}
			else // Directory index
			{
				String directoryPath = JalbeRaJNIHelper.getAbsolutePathForStorage("assets/") + relativePath;
				File directory = new File(directoryPath);
				if(!directory.exists())
				{
					// Only this one directory level is created here. Its parents come from earlier
					// recursion levels or from setContext.
					boolean created = directory.mkdir();
				}
				for(int i = 0; i < list.length; ++i)
				{
					// Child paths are joined with "/". Example: relativePath "ui" and entry
					// "a.png" give "ui/a.png".
					copyAssetTree(relativePath + "/" + list[i]);
				}
			}
		}
	    catch(Exception e) {
	    	e.printStackTrace();
	    	throw e;
		}
	}
	
	/**
	 * Sets totalAssetCount to the number of listed paths before the thread is created, so progress
	 * reports compare against the list size.
	 */
	private static Thread createAssetListThread(ArrayList<String> folderS, ArrayList<String> md5S)
	{
		totalAssetCount = folderS.size();
		return new Md5VerifyThread(md5S, folderS);
	}
	/**
	 * Unlike createAssetListThread, this leaves totalAssetCount unchanged.
	 */
	private static Thread createAssetArrayThread(String[] folderS)
	{
		return new AssetCopyThread(folderS);		
	}
	  
	  /*
	   * Parse assets.list (alternating path and MD5 lines) into the provided ArrayLists
	   * @param fis Stream of the decrypted assets.list
	   * @param listFolders ArrayList to receive each kept path entry
	   * @param listMd5 ArrayList to receive the MD5 of each kept path entry
	   * @param filter Only paths containing this text are kept; null keeps all
	   */
	  private static void parseAssetListFile(InputStream fis, ArrayList<String> listFolders,
			  								ArrayList<String> listMd5, String filter)
	  throws IOException
	  {
		  // Null arguments close the stream if one was given and fail at once with a
		  // RuntimeException.
		  if((fis == null) || (listFolders == null) || (listMd5 == null))
		  {
			  if(fis != null)
			  {
				  fis.close();
			  }
			  throw new RuntimeException("Null list file phasing parameter");
		  }
		  
		  BufferedReader reader;
		  reader = new BufferedReader(new InputStreamReader(fis));
		  String line = null;
		  int lineCount = 0;
		  boolean needAdd = false;
		  while ((line = reader.readLine()) != null) {
		      if(lineCount % 2 == 0)
		      {
		    	  if(filter == null || line.contains(filter))
		    	  {
			    	  listFolders.add(line);
			    	  needAdd = true;
		    	  }
		      }
		      else
		      {
		    	  if(needAdd)
		    	  {
		    		  listMd5.add(line);
		    		  needAdd = false;
		    	  }		    	  
		      }
		      ++lineCount;
		  }
		  reader.close();

		  // A trailing kept path with no MD5 line leaves the two lists uneven and is rejected
		  // here.
		  if(listFolders.size() != listMd5.size())
		  {
			  throw new RuntimeException("Illegal file list");
		  }
	  }
	  
	  // Set when the stored assets.list is missing or differs from the packaged one
	  static boolean assetsListChanged = false;

	  // Target version and output path of the patch being applied
	  static int pendingCount;
	  static String cachedValue;
	  
	  /*
	   * Copy all assets listed in the encrypted assets.list within the APK
	   */
	  private static boolean copyAssetsFromList()
	  {
		  try
		  {
			  // If a stored assets.list exists and its MD5 equals the packaged one, the assets are
			  // treated as already in place. The copy is then reported finished at once, and no
			  // other file is checked.
			  final String assetListLocalPath = getAbsolutePathForStorage("assets/assets.list");
			  File assetsList = new File(assetListLocalPath);
			  if(assetsList.exists())
			  {
				  // There is an assets.list, check its MD5
				  if(verifyAssetFileDigest("assets.list", assetsList))
				  {
					  notifyCopyAssetsFinished(true);
					  return true;
				  }
			  }
			  // The stored assets.list is missing or outdated
			  assetsListChanged = true;
			  // From here on, any exception reaches the catch and returns false, which makes
			  // copyAssets run the full tree copy instead.
			  InputStream assetListInputStream = JalbeRaJNIHelper.appContext.getAssets().open("assets.list");
			  // Read encrypted assets.list into ByteArrayOutputStream
			  ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			  int numberOfBytes;
			  byte[] ioBuffer = new byte[4096];
			  try
			  {
			  // Reads the whole packaged file into memory in 4 KiB chunks. The finally closes the
			  // asset stream even if a read throws.
			  while(true)
			  {
				  numberOfBytes = assetListInputStream.read(ioBuffer);
				  if(numberOfBytes <= 0)
				  {
					  break;
				  }
				  byteArrayOutputStream.write(ioBuffer, 0, numberOfBytes);
			  }
			  }
			  finally
			  {
				  assetListInputStream.close();
			  }
			  // Create DES encrypted String
			  String base64Ciphertext = new String(byteArrayOutputStream.toByteArray(), "UTF8");
			  // Decrypt String
			  String plainString = decryptString(base64Ciphertext);
			  // Create a stream once again
			  byte[] encodedBytes = plainString.getBytes();
			  // The decrypted text is turned back into bytes with the platform default charset
			  // before being parsed line by line.
			  ByteArrayInputStream plainStream = new ByteArrayInputStream(encodedBytes);
			  // Parse the file into a Arrayslist
			  ArrayList<String> listFolders = new ArrayList<String>();
			  ArrayList<String> listMd5 = new ArrayList<String>();
			  // A null filter keeps every path. A malformed list throws and so falls back to the
			  // full copy.
			  parseAssetListFile(plainStream, listFolders, listMd5, null);
			  // The true returned below only means the verify thread was started, not that copying
			  // has finished.
			  createAssetListThread(listFolders, listMd5).start();
		  }
		  catch(Exception e)
		  {
			  // Assets.list failed, return false so backup approach is used
			  return false;
		  }
		  
		  return true;
	  }
	  
	  /*
	   * Copy all assets within the APK on a background thread
	   */
	  private static void copyAllAssetsFallback()
	  {
		  // Lists the root of the packaged assets and hands the names to AssetCopyThread. A
		  // listing failure is only logged, so no finish event is queued from here.
		  AssetManager assetManager = JalbeRaJNIHelper.appContext.getAssets();
		  try
		  {
			  String[] fileList = assetManager.list("");
			  createAssetArrayThread(fileList).start();
		  }
		  catch(Exception e)
		  {
			  Log.e("Copy assets", e.getMessage(), e);
		  }
	  }
	  
	public static void copyAssets()
	{
		// Checked on the calling thread. Without mounted external storage, the native finish
		// callback is called directly instead of through the GL queue.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// No SD card is mounted, do not copy anything pretending the copy process has finished
			nativeCopyAssetsFinished(true);
		}
		else
		{
		    final String assetsFolderPath = getAbsolutePathForStorage("assets/");
	    	File assetsFolder = new File(assetsFolderPath);
	    	if(!assetsFolder.exists())
	    	{
	            assetsFolder.mkdirs();   // Files will be stored in "assets" folder, which aligns with Android Asset Tags          		
	    	}
            // The list-driven copy runs first, and the full tree walk runs only when it returns
            // false.
            if(!copyAssetsFromList())
            {
            	copyAllAssetsFallback();
            }
		}		
	}
	
    private static void postCopyFileSuccess(String path)
    {
        // The GL view is held weakly, and if it has been collected the event is dropped without
        // notice. postCopyFileFailed and notifyCopyAssetsFinished follow the same pattern.
        GLView glView = glViewRef.get();
        if(glView != null)
        {
        	glView.queueEvent(new CopyFileTask(path));
        }    	
    }
    
    static int copiedAssetCount = 0;
    static int totalAssetCount = 0;
    static int percentCompleted = 0;
    private static int frameCounter = 0;
    
    // Report progress every 10 files and once all files are copied
    private static void postCopyProgress(String assetPath)
    {
    	// frameCounter starts at 0, so the first file reports. After a report it becomes 1, so
    	// with a GL view present reports come on calls 1, 11, 21 and so on. A report also comes
    	// whenever copiedAssetCount reaches totalAssetCount.
    	if((frameCounter % 10 == 0) || copiedAssetCount == totalAssetCount)
    	{
	    	frameCounter = 0;
	        GLView glView = glViewRef.get();
	        if(glView == null)
	        {
	        	// Returning here skips the increment, so with no GL view frameCounter stays 0 and
	        	// each later call tries to report again.
	        	return;
	        }
	        glView.queueEvent(new CopyFileSuccessfulTask(assetPath));
    	}
    	++frameCounter;
    }
    
    private static void postCopyFileFailed(String path, String message)
    {
        GLView glView = glViewRef.get();
        if(glView != null)
        {
        	glView.queueEvent(new CopyFileFailedTask(path, message));
        }    	    	
    }
       
    /**
     * copyAssetsFromList calls this with true when the stored list already matches the packaged
     * one.
     */
    static void notifyCopyAssetsFinished(boolean result)
    {
        GLView glView = glViewRef.get();
        if(glView != null)
        {
        	glView.queueEvent(new CopyAssetsTask(result));
        }    	    	    	
    }
    
    /**
     * Native entry points implemented in the engine library. Calling any of them before that
     * library is loaded fails with UnsatisfiedLinkError.
     */
    private static native void nativeSetExternalAssetPath(String path);
    private static native void nativeSetExternalUpdatePath(String path);
    
    public native static void nativePostCCNotification(String msg);
    public native static void nativePostCCNotificationWithString(String msg, String value);
    public native static void nativePostCCNotificationWithInt(String msg, int value);
    public native static String nativeGetScreenShotForYYB();
    public native static void nativeSetNeedToReloadHackerProcessInfoArray(boolean notify);    
    public native static boolean nativeNeedToReloadHackerProcessInfoArray();
    public native static YJGameGuardInfo[] nativeGetHackerProcessInfoArray();
    public native static String[] nativeGetCheatAPKNameInArray();
    public native static void nativeShowGameStringTip(String tip);
    public native static void nativePostBluetoothConnectedNotification(boolean result);
    public native static int nativeApplyPatch(String apkPath, String patchPath, String targetPath);
    public native static void nativeTerminateApp();

    private native static String nativeDesDecrypt(String src);
    
    /**
     * Engine callbacks for asset copying, web view closing and SDK events. Of these, only
     * nativeCopyAssetsFinished is called directly in this class.
     */
    static native void nativeStartToCopyFile(String path);
    static native void nativeCopyFileSuccessful(String path, int copied, int total);
    static native void nativeCopyFileFailed(String path, String message);    
    static native void nativeCopyAssetsFinished(boolean result);    
    static native void nativeOnWebViewClosed(String url);    
    static native void nativeHummingbirdLoginFinished();    
    static native void nativePostCloudWebViewCloseNotification();    
    static native void nativeHummingbirdPlatformLeaved();
    static native void nativeHummingbirdRechargeSuccessful();
    static native void nativeHummingbirdRechargeFailed();
    static native void nativeHummingbirdRechargeCancelled();
    static native void nativeHummingbirdUserAccountLogout();
    
    /**
     * This and the analytics and SDK wrappers below only post a task to the UI thread and return
     * at once. activityRef must hold a live activity, because get() is dereferenced without a null
     * check.
     */
    public static void startLevel(String levelName)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new StartLevelTask(levelName));
    }
    
    public static void failLevel(String levelName)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new UmengFailLevelTask(levelName));
    }
    
    public static void finishLevel(String levelName)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new FinishLevelTask(levelName));
    }
    
    public static void payForPoint(double money, double coins, int payType)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new UmengPayTask(money, coins, payType));
    }
    
    public static final String PARAM_CAPTURE_IMAGE_BITMAP = "yyb_param_captureImage_bitmap";
    public static final String API_SET_BBS_CAPTURE_LISTENER = "yyb_api_setBbsCaptureListener";
    public static final String API_CAPTURE_IMAGE = "yyb_api_captureImage"; 
    public static final int BBS_ROW_LIMIT = 8;

    private static final int BUY_REQUEST_CODE = 0x16c;
    
    /**
     * The five arguments are passed to LevelPayTask in the same order they arrive.
     */
    public static void payForItem(double price, String currencyType, int amount, double virtualCoins, int payType)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new LevelPayTask(price, currencyType, amount, virtualCoins, payType));
    }
    
    // use to buy something while in game 
    public static void buy(String itemId, int quantity, double price)
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new BuyTask(itemId, quantity, price));
    }
    
    // use to cast some item in game
    public static void useItem(String itemName, int count, double price)
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new UmengUseItemTask(itemName, count, price));
    }
    
    // use to do some bonus for the user while in game 
    public static void bonus(double amount, int count)
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new BonusTask(amount, count));
    }
    
    public static void bonusItem(String eventName, int coinCount, double price, int source)
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new UmengBonusTask(eventName, coinCount, price, source));
    }

    public static void onProfileSignIn(final String userId)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new ProfileSignInTask(userId));
    }
    
    public static void onProfileSignInProvider(final String provider, final String userId)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new ProfileSignInWithProviderTask(provider, userId));
    }

    public static void onProfileSignOff()
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new ProfileSignOffTask());
    }

    public static void setPlayerLevel(int level)
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new SetPlayerLevelTask(level));
    }

    /**
     * Recharge results are queued on the GL thread, like the asset events, and are dropped if the
     * view has been collected.
     */
    public static void postHummingbirdRechargeSuccessfulEvent()
    {
    	GLView view = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new RechargeSuccessTask());
    	}
    }
    
    public static void postHummingbirdRechargeFailedEvent()
    {
    	GLView view = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new RechargeFailedTask());
    	}
    }
    
    public static void postHummingbirdRechargeCancelledEvent()
    {
    	GLView view = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new RechargeCancelledTask());
    	}
    }
    
    public static void postHummingbrdiUserAccountLogout()
    {
    	GLView view = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new HummingbirdLogoutTask());
    	}    	
    }
    
    /**
     * True only for platform IDs "26", "68" and "17" as returned by getPlatformID, compared by
     * exact string equality.
     */
    static boolean needsSpecialPlatform()
    {
    	String p = getPlatformID();
    	if(p.equals("26") || p.equals("68") || p.equals("17"))
    	{
    		return true;
    	}
    	
    	return false;
    }

    private static final int PLATFORM_CODE_14 = 14;    
    
    /**
     * Init is posted to the UI thread, but the capture-listener check below runs at once on the
     * calling thread, so it can run before that init task.
     */
    public static void initHummingbirdSDK()
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new HummingbirdInitTask());
    	
    	if(SsjjFNSpecial.getInstance().isSurportApi(API_SET_BBS_CAPTURE_LISTENER))    		
		{
			Log.e("SsjjFNSpecial.getInstance().isSurportApi", "11111");
			
			// Registers ScreenshotCallback only when the SDK reports support for
			// API_SET_BBS_CAPTURE_LISTENER, and the parameter argument is passed as null.
			SsjjFNSpecial.getInstance().invoke(activityRef.get(), API_SET_BBS_CAPTURE_LISTENER, null, new ScreenshotCallback());
		}

    }
    
    public static void checkHummingbirdSDKUpdate()
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new CheckUpdateTask());
    }
    
    private static boolean hummingbirdInitEnd = false;
    private static boolean hummingbirdInitFailed = false;
    private static boolean hummingbirdLogined = false;
    
    public static boolean isHummingbirdSDKInitEnd()
    {
    	return hummingbirdInitEnd;
    }
    
    public static void setHummingbirdSDKInitEnd(boolean value)
    {
    	hummingbirdInitEnd = value;
    }
    
    public static boolean isHummingbirdSDKInitFailed()
    {
    	return hummingbirdInitFailed;
    }
    
    public static void setHummingbirdSDKInitFailed(boolean value)
    {
    	hummingbirdInitFailed = value;
    }
    
    public static boolean isHummingbirdSDKLogined()
    {
    	return hummingbirdLogined;
    }
    
    static boolean hummingbirdSwitchByUser = false;
    public static boolean isHummingbirdSwitchByUser()
    {
    		return hummingbirdSwitchByUser;
    }
    public static void setHummingbirdSwitchByUser(boolean value)
    {
    	hummingbirdSwitchByUser = value;
    } 
    
    private static boolean hummingbirdInForceUpdate = false;
    public static boolean isHummingbirdInForceUpdate()
    {
    	return hummingbirdInForceUpdate;
    }
    public static void setHummingbirdInForceUpdate(boolean value)
    {
    	hummingbirdInForceUpdate = value;
    }
    public static void setHummingbirdSDKLogined(boolean value)
    {
    	hummingbirdLogined = value;
    }

    
    public static void destroyHummingbirdSDKPlatform()
	{
		Log.d("DESTROY_HUMMING", "START");
		// exit is called on the calling thread rather than posted to the UI thread, and
		// ExitListener receives the outcome.
		SsjjFNSDK.getInstance().exit(new ExitListener());
	}
    public static void loginHummingbirdSDK()
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new LoginTask());
    }
    
    public static void guestLoginHummingbirdSDK()
    {
        JalbeRaJNIHelper.activityRef.get().runOnUiThread(new FnsdkLoginTask());
    }
    

    
    public static void switchHummingbirdAccount()
    {
    	Log.e("HUMMING","HUMMING! switchHummingbirdAccount");
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new SwitchUserTask());
    	Log.e("HUMMING","HUMMING! switchHummingbirdAccount  END");
    }
    public static void logoutHummingbirdSDK()
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new LogoutTask());
    }
    
    public static void leaveHummingbirdPlatform()
    {
    	GLView view = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new HummingbirdPlatformLeaveTask());
    	}
    }
    
    /**
     * Reads FNConfig on every call. needsSpecialPlatform and showAppCloseAlert compare this value
     * against fixed IDs.
     */
    public static String getPlatformID()
    {
            return FNConfig.fn_platformId;
    }
    
    public static String getPlatformTag()
    {
                    return FNConfig.fn_platformTag;
    }
    
    public static void logLoginFinish()
    {
            JalbeRaJNIHelper.activityRef.get().runOnUiThread(new LoginFinishTask());
    }
    
    public static void logSelectServer(String serverId, String serverName, String serverType)
    {
            JalbeRaJNIHelper.activityRef.get().runOnUiThread(new SelectServerTask(serverId, serverName, serverType));
    }
    
    public static void logCreateRole(String roleId, String roleName, String level, String vipLevel)
    {
            JalbeRaJNIHelper.activityRef.get().runOnUiThread(new CreateRoleTask(roleId, roleName, level, vipLevel));
    }
    
    public static void logEnterGame(String serverId, String serverName, String roleId, String roleName, String roleLevel)
    {
            // The arguments go to EnterGameTask in a different order from this method's
            // parameters: role ID, name and level first, then server ID and name.
            JalbeRaJNIHelper.activityRef.get().runOnUiThread(new EnterGameTask(roleId, roleName, roleLevel, serverId, serverName));        
    }
    
    public static void logRoleLevel(String roleId, String level)
    {
            JalbeRaJNIHelper.activityRef.get().runOnUiThread(new RoleLevelLogTask(roleId, level));
    }
            
    public static void rechargeHummingbirdSDK(String payType, String itemId, int coins, int orderId, String itemName, int rate, int userId, String extra, int payPoint, int payPointRate)
    {
    	// ProductPayTask takes rate before itemName, the reverse of this method's parameter order,
    	// so keep that order when changing either signature.
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new ProductPayTask(payType, itemId, coins, orderId, rate, itemName, userId, extra, payPoint, payPointRate));
    }
    
    public static void paymentHummingbirdSDK(String itemId, int coins, int orderId, String itemName, int rate, int userId, String extra, int payPoint, int payPointRate)
    {
    	// Forwards to rechargeHummingbirdSDK with a fixed pay-type label and the caller's orderId.
    	rechargeHummingbirdSDK("点券", itemId, coins, orderId, itemName, rate, userId, extra, payPoint, payPointRate);
    }
    
    public static void paymentHummingbirdSDKFixed(String itemId, int coins, int orderId, String itemName, int rate, int userId, String extra, int payPoint, int payPointRate)
    {
    	// Same as paymentHummingbirdSDK but with a different fixed label, and orderId is passed as
    	// 1 whatever the argument is.
    	rechargeHummingbirdSDK("月卡", itemId, coins, 1, itemName, rate, userId, extra, payPoint, payPointRate);
    }
    
    public static void showToast(final String msg)
    {
    	// A Toast has to be shown on the UI thread, so it is posted there, with appContext as the
    	// toast context.
    	activityRef.get().runOnUiThread(new Runnable() { public void run() {
    	Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    	}});
    }

    /**
     * Judged from the stored SDK user ID, not from the hummingbirdLogined flag, so the two can
     * disagree. A null or empty ID means not logged in.
     */
    public static boolean isHummingbirdLogined()
    {
    	String userID = getSDKUserID();
		return userID != null && userID.length() != 0;
    }
    
    private static Handler mainHandler = null;
    private static Handler hummingHandler = null;
    public static void hummingbirdLoginFinished()
    {
    	// The handler is created on the main looper on first use and reused afterwards. Each call
    	// posts one empty message that RenderEventHandler receives about one second later.
    	if(hummingHandler == null)
    	{
    		hummingHandler = new RenderEventHandler(JalbeRaJNIHelper.appContext.getMainLooper());
    	}
    	
	    Message message = hummingHandler.obtainMessage();
	    hummingHandler.sendMessageDelayed(message, 1000);
    }
    
    public static void openUrl(final String url)
    {
    	// The intent is started from appContext rather than from the activity.
    	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	appContext.startActivity(it);    	
    }
    
    public static int getApkVersionCode()
    {
		int code = 0;
		try {
			// Falls back to 0 if the package lookup fails, which onDownloadNewApk then treats as
			// older than any positive version.
			code = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
    }
    
    public static String getPrimitiveApkVersionName()
    {
		String name = "";
		try {
			name = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
    }
    
    public static String getPrimitiveApkPackageName()
    {
		String packageName = "";
		try {
			packageName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;    	
    }
    
    public static boolean onDownloadNewApk(int versionCode)
    {
    	// Example: an installed version code of 120 and versionCode 121 give true, while equal
    	// codes give false.
    	return getApkVersionCode() < versionCode;
    }
    
    public static boolean onCreateNewApk(String productCP, int versionCode)
    {
    	boolean result = false;
    	SharedPreferences prefs = appContext.getSharedPreferences(UPDATE_PREFS_NAME, Context.MODE_PRIVATE);
    	// Defaults to 0 when no download has been recorded, so any nonzero versionCode counts as
    	// new. Example: stored 0 and a call with 130 delete productCP, store 130 and return true.
    	// A second call with 130 returns false and leaves the file.
    	final int lastVersion = prefs.getInt("LastDownloadApk", 0);
    	if(versionCode != lastVersion)
    	{
    		// New version: discard the previous download and remember this version
    		File f = new File(productCP);
    		f.delete();
    		
    		SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("LastDownloadApk", versionCode);
			// commit writes synchronously, so the stored version is on disk before this method
			// returns.
			editor.commit();
			result = true;
    	}
    	
    	return result;
    }
    
    public static boolean installApk(final String cp, final int version)
    {
    	boolean result = false;
    	Log.d("XDELTA", "START INSATLL APK:" + cp);
    	String check  = cp;
    	// String.replace changes every ".patch" occurrence, so a path like x.patch is checked as
    	// x.apk.
    	if(cp.contains(".patch"))
    	{
    		check = cp.replace(".patch", ".apk");
    	}
		Log.d("XDELTA", "APK:" + check);
		final PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(check, 0);
		// Installation starts only if the archive parses and its versionCode equals version.
		// Otherwise only a log line is written and false is returned.
		if (info != null && info.versionCode == version)
    	{
			result = true;
			
			SharedPreferences prefs = appContext.getSharedPreferences(UPDATE_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// LastCompleteApk is recorded before the installer is launched, so it is set even if
			// the install never completes.
			editor.putInt("LastCompleteApk", info.versionCode);
			editor.commit();
	                    
			// APK Is Fine, let's install!
			Intent openIntent = new Intent(Intent.ACTION_VIEW);
			
			// Android 7.0+ requires a FileProvider URI
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The authority is the package name plus ".fileProvider". It must match a provider
				// declared for the app, or getUriForFile throws IllegalArgumentException.
				Uri apkUri= FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileProvider",
						new File(check));
				openIntent.setDataAndType(apkUri,"application/vnd.android.package-archive");
			}else{
				// setFlags replaces the whole flag set. So this branch has NEW_TASK but no read
				// grant, and the newer-platform branch has the read grant but no NEW_TASK.
				openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				openIntent.setDataAndType(Uri.fromFile(new File(check)), "application/vnd.android.package-archive");
			}
			appContext.startActivity(openIntent);
		}
		else
		{
			if(info == null)
			{
				Log.d("XDELTA", "NULL INFO");
			}
			else
			{
				Log.d("XDELTA", "WRONG VERSION:" + version + " - " + info.versionCode);
			}
		}
    	
    	return result;
    }
    
    public static final ApplicationInfo getAppInfo(Context context) 
    {
    	ApplicationInfo info = null;
    	try {
    		// Returns null if the lookup fails. getSafeLibPath and getApkDataDir then return an
    		// empty string.
    		info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	return info;
    }
    
    private static String apkSourcePath = "";
    public static String getApkPath()
    {
    	Log.d("XDELTA", "5");
    	// The source path is cached after the first lookup that returns info. While lookups fail
    	// it stays empty and is retried on each call.
    	if(apkSourcePath.isEmpty())
    	{
			Log.d("XDELTA", "6");
    		ApplicationInfo appInfo = getAppInfo(appContext);
    		if(appInfo != null)
    		{
    			Log.d("XDELTA", "7");
    			apkSourcePath = appInfo.sourceDir;
    		}
    	}

    	return apkSourcePath;
    }
    
    public static String getSafeLibPath()
    {
    	ApplicationInfo appInfo = getAppInfo(appContext);
    	// Example: a dataDir of <dataDir> gives <dataDir>/lib/libtersafe2.so.
    	return appInfo != null ? appInfo.dataDir + "/lib/libtersafe2.so":"";
    }
    
    public static boolean checkIsDirectory(String path)
    {
    	File testItem = new File(path);
    	return testItem != null && testItem.isDirectory();
    }

    public static boolean checkIsFile(String path)
    {
    	File testItem = new File(path);
    	return testItem != null && testItem.isFile();
    }
    
    public static boolean checkIsFileExists(String path)
    {
    	File testItem = new File(path);
    	return testItem != null && testItem.exists();
    }
    
    public static void CopyToClipboard(String text)
    {
    	JalbeRaJNIHelper.activityRef.get().runOnUiThread(new ClipboardCopyTask(text));
    }
    
    public static String getFilePermision(String path)
    {
    	// Builds a three-character rwx-style string from the Java access checks. Example: readable
    	// and writable but not executable gives "rw-". A missing path gives an empty string.
    	String permission = "";
    	File testFile = new File(path);
    	if(testFile != null && testFile.exists())
    	{
    		permission = permission + (testFile.canRead() ? "r" : "-");
    		permission = permission + (testFile.canWrite() ? "w" : "-");
    		permission = permission + (testFile.canExecute() ? "x" : "-");
    	}
    	return permission;
    }
    
    public static String getMD5(String path)
    {
    	String result = "";
    	File checkFile = new File(path);
    	// Returns "" for a missing or unreadable file, and null if computeFileMd5 cannot open or
    	// hash it.
    	if(checkFile != null && checkFile.exists() && checkFile.canRead())
    	{
    		result = computeFileMd5(checkFile);
    	}

    	return result;
    }
    
    private static String apkMd5 = "";
    private static String computeApkMd5()
    {
    	Log.d("XDELTA", "1");
    	// getApkPath fills apkSourcePath, which is read directly below. An empty path makes the
    	// result an empty string.
    	if(getApkPath() == null || getApkPath().length() == 0)
    	{
    		return "";
    	}
    	Log.d("XDELTA", "2");
    	File checkFile = new File(apkSourcePath);
    	Log.d("XDELTA", "3");
    	if(checkFile == null || !checkFile.exists() || !checkFile.canRead())
    	{
    		return "";
    	}
    	Log.d("XDELTA", "4");
    	return computeFileMd5(checkFile);
    }
    
    public static String getPrimitiveApkMD5()
    {
    	return computeApkMd5();
    }
    
    private static String libgameMd5 = "";
    private static String apkPackageName = "";
    private static String apkVersionName = "";
    private static int apkVersionCode = 0;
    
    public static String getInitLibgameMD5()
    {
    	return libgameMd5;
    }
    
    public static void initApkGuardInfo()
    {
    	// Stores the engine library's MD5 and the package identity in static fields.
    	// getInitLibgameMD5 and getInitApkGuardInfo return empty or zero values until this has
    	// run.
    	libgameMd5 = getMD5(JalbeRaJNIHelper.getApkDataDir() + "/lib/libgame.so");
    	apkPackageName = getPrimitiveApkPackageName();
    	apkVersionName = getPrimitiveApkVersionName();
    	apkVersionCode = getApkVersionCode();
    }
    
    public static String getInitApkGuardInfo()
    {
    	// The fields are joined with "|". Example: package p, version name 1.2 and code 12 give
    	// "p|1.2|12".
    	return apkPackageName + "|" + apkVersionName + "|" + apkVersionCode;
    }

    public static String getApkMD5()
    {
    	Log.d("XDELTA", "START MD5");
    	// Cached after the first non-empty result, and an empty result is computed again on the
    	// next call. Hashing the whole APK runs on the calling thread.
    	if(apkMd5.isEmpty())
    	{
    		apkMd5 = computeApkMd5();
    	}
    	Log.d("XDELTA", "END MD5:" + apkMd5);

    	return apkMd5;
    }
    
    public static String getApkDataDir()
    {
    	ApplicationInfo info = getAppInfo(appContext);
    	return info != null ? info.dataDir : "";
    }
    
    /**
     * Starts ApplyPatchTask on a new thread and returns true at once, so the true says nothing
     * about whether the patch succeeds.
     */
    public static boolean patchApk(String patchPath, int version)
    {
    	Log.d("XDELTA", "START PATCH APK:" + patchPath + " - " + version);
    	(new Thread(new ApplyPatchTask(version, patchPath))).start();
    	return true;
    }
    
    public static Context getContext()
    {
    	return appContext;
    }
    
    public static boolean verifyApk(String path, int version)
    {
    	boolean result = false;
    	// An archive that does not parse, or has a different version code, is deleted from
    	// storage, so a failed check cannot be retried on the same file.
    	final PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(path, 0);
		if (info != null && info.versionCode == version)
    	{
			result = true;
    	}
    	else
    	{
    		File f = new File(path);
       		f.delete();
    	}
    	
    	return result;
    }
    
    public static String getSDKUserID()
    {
    	return sdkUserId;
    }
    
    public static String getSDKUserName()
    {
    	return sdkUserName;
    }
    
    public static String getSDKExt()
    {
    	return sdkExt;
    }
    
    public static void setSDKUserID(String id)
    {
    	sdkUserId = id;
    }
    
    /**
     * sdkOriginUserId has no getter here and is read through its package-visible field.
     */
    public static void setSDKOriginUserID(String id)
    {
    	sdkOriginUserId = id;
    }    
    
    public static void setSDKUserName(String name)
    {
    	sdkUserName = name;
    }
    
    public static void setSDKExt(String ext)
    {
    	sdkExt = ext;
    }
    
    public static boolean isNetStatus2G()
    {
    	return NetworkUtils.is2GNetwork(appContext);
    }
    
    public static boolean isNetStatus3G()
    {
    	return NetworkUtils.isMobileNetwork(appContext);
    }
    
    public static boolean isNetStatusWifi()
    {
    	return NetworkUtils.isWifiNetwork(appContext);
    }
    
    public static String getIMEI()
    {
    	return NetworkUtils.getDeviceId2(appContext);
    }
    
    public static String getIMSI()
    {
    	return NetworkUtils.getImsi(appContext);
    }
    
    public static String getIPAddress()
    {
    	return NetworkUtils.getIpAddressString(appContext);
    }
    
    public static String getMacAddress()
    {
    	return NetworkUtils.getMacAddress(appContext);
    }
    
    public static float getCurrentUsableRAM()
    {
    	// Returns available memory in MiB: availMem >> 20 divides bytes by 1,048,576, so
    	// 3,221,225,472 bytes gives 3072. Returns 0 if the service is unavailable.
    	final ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) 
        {
            return 0;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        Log.d("XXXXXXXXX", String.valueOf(mi.availMem >> 20));
        return (mi.availMem >> 20);
    }
    
    public static boolean deleteFile(String path)
    {
    	return deleteFile(new File(path));
    }
    
    public static boolean deleteFile(File file)
    {
    	// Returns false for a path that does not exist, so deleting something already gone counts
    	// as a failure.
    	if(file.exists())
    	{
    		if(file.isFile())
    		{
    			return file.delete();
    		}
    		else if(file.isDirectory())
    		{
    			File[] files = file.listFiles();
    			boolean result = true;
    			for(int i = 0; i < files.length; ++i)
    			{
    				// Short-circuit: once one child fails to delete, later children are not
    				// attempted and the directory itself is kept.
    				result = result && deleteFile(files[i]);
    			}
    			if(result && file.delete())
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    public static void showAppCloseAlert()
    {
    	activityRef.get().runOnUiThread(new Runnable() { public void run() {
    	String platformID = getPlatformID();
		// Platform 68, or an SDK without its own exit dialog, uses the built-in dialog
		if(!platformID.equals("68") 
				&& SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog))
		{
			SsjjFNSDK.getInstance().showPlatformExitDialog(new ExitDialogListener());
		}
		else
		{
			// The built-in dialog is built with appContext, and leaving the game goes through
			// ExitDialogClickListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			builder.setMessage("上仙确定要退出游戏吗?");
			builder.setPositiveButton("确定退出", new ExitDialogClickListener());
			builder.setNegativeButton("再玩一会", new DialogDismissListener());
			AlertDialog dialog = builder.create();
			dialog.show();
		}
    	}});
    }
    
    public static void showHackAlert()
    {
    	// Does nothing unless the native flag is on. When it is on, the SDK exit runs on the
    	// calling thread before the warning task is posted to the UI thread.
    	if(native4399HCEnabled())
    	{
    		Log.d("showhack", "hack alert");
    		destroyHummingbirdSDKPlatform();
    		activityRef.get().runOnUiThread(new CheatWarningTask());
    	}
    }
    
    private native static boolean native4399HCEnabled();
    public static void mtpLogUserLogin(int processID, String userID, String userName)
    {
    	String[] hackerProcessNames = JalbeRaJNIHelper.nativeGetCheatAPKNameInArray();

        // Look for installed non-system apps whose label matches a known cheat app
        for(int i = 0; i < hackerProcessNames.length; ++i)
        {
    			String packageName = hackerProcessNames[i];
    			PackageInfo info = null;
    			// The installed package list is fetched again for every name. Each non-system
    			// app's visible label, not its package name, is compared with the native entry.
    			List<PackageInfo> packages = appContext.getPackageManager().getInstalledPackages(0);
    			for(int j = 0; j < packages.size(); j++) {
    			   info = packages.get(j); 
    			   String appName = info.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
    			   Log.e("packageInfo name", info.packageName + ", " + appName);
    			   if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
    				   if (packageName.equals(appName)){
    					   // Returns at the first match, so the alert is shown at most once per
    					   // call.
    					   showHackAlert();
    					   return;
    				   }
    			   }
                }
        }
    }
    
    
    private static boolean mtpHeartbeat = false;
    public static void receivedHeartbeat()
    {
    	mtpHeartbeat = true;
    }
    
    public static boolean checkMtpHeart()
    {
    	// Read-and-clear: returns true only if receivedHeartbeat ran since the previous check. Two
    	// checks without a new heartbeat in between give true, then false.
    	boolean result = mtpHeartbeat;
    	mtpHeartbeat = false;
    	return result;
    }
    
    public static String getDeviceInfo()
	{
		// The fields are joined with ";;". Example: brand B and model M on API level 28 give
		// "B;;M;;28".
		return Build.BRAND + ";;" + Build.MODEL + ";;" + Build.VERSION.SDK_INT;
	}
    
    public static boolean isTabletDevice()
    {
    	// A screen-layout size class of 4 (xlarge) or 3 (large) marks a tablet candidate.
    	boolean isTablet = (activityRef.get().getResources().getConfiguration().screenLayout 
    			& Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
    	isTablet = isTablet || (activityRef.get().getResources().getConfiguration().screenLayout 
    			& Configuration.SCREENLAYOUT_SIZE_MASK) == 3;	
    	
    	if(!isTablet)
        {
        	DisplayMetrics dm = new DisplayMetrics();
        	activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
        	// Physical width and height in inches come from pixels divided by the density on each
        	// axis, and the sum of their squares feeds the diagonal below.
        	double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        	double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        	// Screen size
        	if(dm.widthPixels >= 1024)
        	{
	        	// Only screens at least 1024 pixels wide get the diagonal test. Example: 1200x1920
	        	// at 240 dpi on both axes gives 5 and 8 inches and a diagonal of sqrt(25+64),
	        	// about 9.43, so a tablet. Narrower screens stay non-tablet.
	        	double screenInches = Math.sqrt(x+y);
	        	Log.d("debug","Screen inches : " + screenInches);
	        	isTablet = screenInches >= 6.0;
        	}
        }
    	else
    	{
        	// DPI
        	DisplayMetrics dm = new DisplayMetrics();
        	activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
    		// A large-layout device keeps tablet status only at mdpi, tvdpi, hdpi or xhdpi. Any
    		// other density, such as xxhdpi, turns the answer back to false.
    		switch(dm.densityDpi)
    		{
    		// Tablet
    		case DisplayMetrics.DENSITY_MEDIUM: // mdpi
    		case DisplayMetrics.DENSITY_HIGH: // hdpi
    		case DisplayMetrics.DENSITY_TV:
    		case DisplayMetrics.DENSITY_XHIGH: // xhdpi
    			isTablet = true;
    			break;

    		// Smartphone
    		default:
    			isTablet = false;
    			break;
    		}
    	}
    	
    	return isTablet;
    }

    /**
     * True if any of the vendor-specific probes reports a notch. Each probe returns false, or 0,
     * when its class, method or feature is absent.
     */
    public static boolean isHollowScreen() {
        // 刘海屏 isNotchScreen

		// Only Xiaomi, Huawei, Vivo, Oppo are supported
		return getInt("ro.miui.notch", activityRef.get()) == 1 || hasNotchAtHuawei() || hasNotchAtOPPO() ||
                hasNotchAtVivo();
	}

	/**
	 * Reads an integer system property by reflection on the hidden SystemProperties class, with 0
	 * as default. It is only tried when isXiaomi holds, and every failure is logged and yields 0.
	 */
	public static int getInt(String key, Activity activity) {
		int result = 0;
		if (isXiaomi()) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				@SuppressLint("PrivateApi")
				Class<?> cls = classLoader.loadClass("android.os.SystemProperties");
				//参数类型
				Class<?>[] typeArgs = new Class[2];
				typeArgs[0] = String.class;
				typeArgs[1] = int.class;
				Method method = cls.getMethod("getInt", typeArgs);
				//参数
				Object[] valueArgs = new Object[2];
				valueArgs[0] = new String(key);
				valueArgs[1] = new Integer(0);
				// The Class object is passed as the receiver, which invoke ignores for a static
				// method.
				result = (Integer) method.invoke(cls, valueArgs);
			} catch (ClassNotFoundException e) {
				Log.e("hasNotchAtXiaomi", "hasNotchAtXiaomi ClassNotFoundException");
			} catch (NoSuchMethodException e) {
				Log.e("hasNotchAtXiaomi", "hasNotchAtXiaomi NoSuchMethodException");
			} catch (Exception e) {
				Log.e("hasNotchAtXiaomi", "hasNotchAtXiaomi Exception");
			}
		}
		return result;
	}

	public static boolean isXiaomi() {
		// Exact, case-sensitive match on Build.MANUFACTURER.
		return "Xiaomi".equals(android.os.Build.MANUFACTURER);
	}

	public static boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            ClassLoader classLoader = appContext.getClassLoader();
            @SuppressLint("PrivateApi")
			Class<?> cls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = cls.getMethod("hasNotchInScreen");
            // Any reflection failure, including the vendor class being absent, is caught and
            // leaves false.
            ret = (boolean) method.invoke(cls);
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchAtHuawei", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchAtHuawei", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchAtHuawei", "hasNotchAtHuawei Exception");
        }
        return ret;
    }

    public static boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            ClassLoader classLoader = appContext.getClassLoader();
            @SuppressLint("PrivateApi")
			Class<?> cls = classLoader.loadClass("android.util.FtFeature");
            Method method = cls.getMethod("isFeatureSupport", int.class);
            // FEATURE_NOTCH_VIVO is passed as the argument to the static isFeatureSupport(int)
            // found by reflection.
            ret = (boolean) method.invoke(cls, FEATURE_NOTCH_VIVO);
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchAtVivo", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchAtVivo", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchAtVivo", "hasNotchAtVivo Exception");
        }
        return ret;
    }

    public static boolean hasNotchAtOPPO() {
        // A plain package-manager feature query, with no reflection needed.
        return appContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    
    public static void openWebView(String url, String title, boolean cancelOnTouch, boolean cancelOnBackButton)
    {
		// The task constructor takes the flags and title before the url, the reverse of this
		// method's parameter order.
		activityRef.get().runOnUiThread(new OpenWebViewTask(cancelOnTouch, cancelOnBackButton, title, url));
    }
    
    public static void openCloudWebView(String url, String title, boolean cancelOnTouch, boolean cancelOnBackButton)
    {
		activityRef.get().runOnUiThread(new ShowDialogTask(cancelOnTouch, cancelOnBackButton, title, url));        
    }
    
    public static void showGameStringTip(String message)
    {
    	showToast(message);
    }
    public static void pushLocalNotification()
    {
    	Context context = appContext.getApplicationContext();

    	// Only logs the date six days from now
    	Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year. Example: six days after the 28th of a
        // 30-day month lands on the 4th of the next month.
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        Date trigger = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Log.d("data", formatter.format(trigger));
    }
    
    public static void clearLocalNotification()
    {
    }
    
    public static void postCCNotification(String msg)
    {
    	// The notification is dropped without notice if the GL view has been collected, and the
    	// two variants below do the same.
    	GLView view  = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new CcNotificationTask(msg));
    	}
    }
    
    public static void postCCNotificationWithString(String msg, String s)
    {
    	GLView view  = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new NotificationTask(msg, s));
    	}
    }

    public static void postCCNotificationWithInt(String msg, int i)
    {
    	GLView view  = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		view.queueEvent(new CcNotificationIntTask(msg, i));
    	}    	
    }
    
    // BLUETOOTH ACCESS FUNCTIONS
    
    // Serial Port Profile UUID
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    
    // Connected socket and its device
    static BluetoothSocket bluetoothSocket = null;
    /**
     * Only one connection is tracked at a time, and bluetoothConnected will not start another
     * while bluetoothSocket is set.
     */
    static BluetoothDevice bluetoothDevice = null;

    // Server socket waiting for a client
    static BluetoothServerSocket bluetoothServerSocket = null;
    
    static ProgressDialog progressDialog = null;
    

    /**
     * FIFO of received messages, and bluetoothRecvedData takes from the front.
     */
    static List<byte[]> recvQueue = new ArrayList<byte[]>();
    
    static boolean bluetoothReady = false;

	public static void bluetoothInitAsClient()
    {
		// Any previous connection is torn down first, then the device picker activity takes over
		// the client side.
		bluetoothDisconnect();
		
		Intent serverIntent = new Intent();
		serverIntent.setClass(appContext, YJBluetoothActivity.class);
		appContext.startActivity(serverIntent);
    }
    
	public static void bluetoothInitAsServer()
    {
    	bluetoothDisconnect();
    	
    	Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
    	// Asks the user to make the device discoverable for 300 seconds.
    	discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
    	appContext.startActivity(discoverableIntent);
    	activityRef.get().runOnUiThread(new ShowPairingDialogTask());   
    	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    	if(adapter != null)
    	{
    		// enable returns before the adapter is on. An IOException from listening below lands
    		// in the catch and disconnects on the UI thread.
    		adapter.enable();
    		try {
    			// Listens for RFCOMM clients on the standard Serial Port Profile UUID under the
    			// given service name.
    			bluetoothServerSocket = adapter.listenUsingRfcommWithServiceRecord("zmxyol", UUID.fromString(SPP_UUID));
    			
    			if(bluetoothServerSocket != null)
    			{
    				BluetoothAcceptThread thread = new BluetoothAcceptThread();
    				thread.start();
    			}
    		} catch (IOException e) {
    			// Listening failed; stay disconnected
    			activityRef.get().runOnUiThread(new Runnable() { public void run() {
    				bluetoothDisconnect();
    			}});
    		}
    	}
    }
    
    public static void bluetoothDisconnect()
    {
    	// Each resource is closed only if present and close errors are ignored, so this can run
    	// with nothing open. The disconnected notification is queued on every call while the GL
    	// view exists.
    	if(bluetoothSocket != null)
    	{
    		try {
				bluetoothSocket.close();
			} catch (IOException e) {
			}
    		
    		bluetoothSocket = null;
    		bluetoothDevice = null;
    	}
    	
    	if(bluetoothServerSocket != null)
    	{
    		try {
				bluetoothServerSocket.close();
			} catch (IOException e) {
			}
    		bluetoothServerSocket = null;
    	}
    	
    	if(progressDialog != null)
    	{
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	// Messages still waiting in the queue are discarded along with the connection.
    	recvQueue.clear();
    	
    	bluetoothReady = false;
    	
    	postCCNotification("YJ_EVENT_BLUETOOTH_DISCONNECTED");
    }
    
    public static void bluetoothSendData(byte[] data)    
    {
    	// Without a socket the data is dropped. Write errors are swallowed, so callers get no
    	// failure signal.
    	if(bluetoothSocket != null)
    	{
	    	try {
				bluetoothSocket.getOutputStream().write(data);
			} catch (IOException e) {
			}
    	}
    }

    // Reads the first 4 bytes as a little-endian int
    public static int byteArrayToInt(byte[] bytes) 
    {
        // Reverses the first four bytes and then assembles them big-endian, which reads the source
        // as little-endian. Example: {0x10, 0, 0, 0} gives 16 and {0, 0x01, 0, 0} gives 256. The
        // array needs at least four bytes.
        byte[] b = new byte[4];
        for(int i = b.length -1, j = 0; i >= 0 ; i --, j++)
        {
            b[i] = bytes[j];
        }
        
        return ((b[0] & 0xFF)<<24) | (( b[1] &0xFF) << 16) | ( (b[2] & 0xFF) << 8) | b[3]&0xFF;
    }
    
    /**
     * Framing state kept between calls of analyzeBluetoothPacket. incomingLen is the count of
     * valid bytes in the next chunk and must be set before the call. expectedMsgLen stays 0 until
     * a header is read. receivedLen counts bytes of the current message, header included.
     */
    static int incomingLen = 0;
    static int expectedMsgLen = 0;
    static int receivedLen = 0;
    
    /**
     * Appends one chunk to totalData and returns true once exactly one whole message has been
     * collected. A longer run sends the first message to the engine and recurses on the leftover
     * bytes.
     */
    static boolean analyzeBluetoothPacket(List<Byte> totalData, byte[] tempData)
	{
		boolean analyzeResult = false;
		
		// n bytes enqueued, decide if the size is correct.
		for(int i = 0; i < incomingLen; ++i)
		{
			totalData.add(tempData[i]);
		}
		// The header is parsed once per message, as soon as four bytes are present, even when they
		// arrive across several chunks.
		if(expectedMsgLen == 0 && totalData.size() >= 4)
		{
			byte[] headBuffer = new byte[4];
			for(int i = 0; i < headBuffer.length; ++i)
			{
				headBuffer[i] = totalData.get(i);
			}
			expectedMsgLen = byteArrayToInt(headBuffer);
			Log.e("BLUETOOTH", "CAL MSG LEN:" + expectedMsgLen);
			// The length counts the 4-byte header, so anything shorter cannot be a message
			if(expectedMsgLen < headBuffer.length)
			{
				Log.e("BLUETOOTH", "INVALID MSG LEN:" + expectedMsgLen);
				receivedLen = 0;
				expectedMsgLen = 0;
				totalData.clear();
				return false;
			}
		}
		receivedLen += incomingLen;
		Log.e("BLUETOOTH", "RECV:" + receivedLen + " HEAD:" + expectedMsgLen);
		// True leaves the complete message in totalData for the caller, and no state is reset
		// here.
		if(receivedLen == expectedMsgLen)
		{
			analyzeResult = true;
		}
		else if(expectedMsgLen > 0 && receivedLen > expectedMsgLen)
		{
			// Example: a header of 10 and a 14-byte chunk give receivedLen 14. Bytes 0 to 9 go to
			// BluetoothRecvTask, and the last 4 are fed back in, where they are read as the next
			// message's header.
			Log.e("BLUETOOTH", "CATCH RECV MORE THAN ONE MSG.");
			byte[] msgBuffer = new byte[expectedMsgLen];
			for(int i = 0; i < expectedMsgLen; ++i)
			{
				msgBuffer[i] = totalData.get(i);
			}
			GLView view  = JalbeRaJNIHelper.glViewRef.get();
	    	// If the GL view is gone, nothing is split off and false is returned with all counters
	    	// left as they were.
	    	if(view != null)
	    	{
	    		view.queueEvent(new BluetoothRecvTask(msgBuffer));
			
	    		// Clear data for a new step
	    		int tempReceivedLen = receivedLen;
	    		int tempLen = tempReceivedLen - expectedMsgLen;
	    		byte[] newData = new byte[tempLen];
	    		for(int i = 0; i < tempLen; ++i)
	    		{
	    			newData[i] = totalData.get(expectedMsgLen + i);
	    		}
	    		receivedLen = 0;
	    		// incomingLen is set to the leftover length because the recursive call reads its
	    		// chunk size from that static field.
	    		incomingLen = tempLen;
				expectedMsgLen = 0;
				totalData.clear();
				Log.e("BLUETOOTH", "CLEAR RECV DATA SIZE IN ANALYZE");
				// The leftover pass's result is returned, so true here means the leftover bytes
				// form exactly one complete message.
				analyzeResult = analyzeBluetoothPacket(totalData, newData);								

				
				return analyzeResult;
			}
		}
		
		return analyzeResult;
	}

	public static void startRecvData(boolean isVideoEnabled)
	{
		// The reader thread is started before the connected event is queued to the engine.
		BluetoothReaderThread thread = new BluetoothReaderThread();
		thread.start();

		GLView view  = JalbeRaJNIHelper.glViewRef.get();
    	if(view != null)
    	{
    		// Notify native side
    		view.queueEvent(new BluetoothConnectedTask(isVideoEnabled));
    	}		

	}
	
	public static byte[] bluetoothRecvedData()
	{
		byte[] result = null;
		// Removes and returns the oldest message. When the queue is empty, it logs and returns
		// null.
		if(recvQueue.size() > 0)
		{
			result = recvQueue.get(0);
			Log.e("BLUETOOTH", "GET DATA SIZE:" + result.length);
			recvQueue.remove(0);
		}
		else
		{
			Log.e("BLUETOOTH", "NOT DATA ERROR!!");
		}
		return result;
	}

    @SuppressLint("NewApi")
	public static void bluetoothConnected(BluetoothDevice device)
    {
    	// Ignored while a socket is already connected. Otherwise the wait dialog is posted, the
    	// device is stored, and then the connect thread is started.
    	if(bluetoothSocket == null)
    	{
    		activityRef.get().runOnUiThread(new ShowBluetoothWaitDialogTask());
			bluetoothDevice = device;
    		BluetoothConnectThread thread = new BluetoothConnectThread();
    		thread.start();
    	}
    }
    
}
