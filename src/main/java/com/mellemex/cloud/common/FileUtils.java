/*
 * Moves app data between packaged assets, internal storage and a fixed folder on external storage.
 * Asset copying recurses through directories into the app's files dir and skips files that already
 * exist. Under external storage, bitmaps are saved as PNGs in an "offline" subfolder and User
 * objects are serialized into an "online" subfolder named by id. getUser and getBitmap read those
 * back, and getHistory lists both folders. Every external-storage method first checks the storage
 * is mounted and reports failure as false or null instead of throwing.
 */
package com.mellemex.cloud.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
	private static final String TAG = "FileUtils";
	/**
	 * Recursive walk. An asset path whose listing is empty is treated as a file and copied, and
	 * anything else is descended into after its directory is created under getFilesDir().
	 */
	public static void copyAssetDirToFiles(Context context, String dirname) throws IOException {  
		File dir = new File(context.getFilesDir() + "/" + dirname);  
		// mkdir creates only one level, and the recursion guarantees the parent was created first.
		if (!dir.exists())     dir.mkdir();  

		AssetManager assetManager = context.getAssets();  
		String[] children = assetManager.list(dirname);  
		for (String child : children) {  
			child = dirname + '/' + child; 
			Log.e(TAG, "src Path" + child);
			String[] grandChildren = assetManager.list(child);  
			if (0 == grandChildren.length)  
				copyAssetFileToFiles(context, child);  
			else 
				copyAssetDirToFiles(context, child);  
		}  
	}
	public static void copyAssetFileToFiles(Context context, String filename) throws IOException
	{
		File of = new File(context.getFilesDir() + "/" + filename);
		// An existing destination is never overwritten, so re-running the copy leaves earlier
		// files untouched.
		if (!of.exists()) 
		{
			Log.e(TAG, "dst Path" + of.getAbsolutePath());
			of.createNewFile();
			FileOutputStream os = new FileOutputStream(of);

			InputStream is = context.getAssets().open(filename);
			// The whole asset is buffered in memory and written in a single write.
			byte []buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			os.write(buffer);
			os.close(); 
		}
	}

	public static boolean savePicture(String guid, Bitmap bm)
	{
		boolean bResult = true;
		String sdCardStatus = Environment.getExternalStorageState();
		// When storage is unmounted the method returns false without touching the filesystem.
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED))  
		{  
			String sdCardpath = Environment.getExternalStorageDirectory().getAbsolutePath();   
			sdCardpath = sdCardpath + "/" + "com.mellemex.reader";
			File sdcardPath = new File(sdCardpath);
			// Each level is created separately because mkdir does not create parents. The return
			// value is ignored, because the folder usually exists already.
			sdcardPath.mkdir();

			sdCardpath = sdCardpath + "/" + "offline";
			sdcardPath = new File(sdCardpath);
			sdcardPath.mkdir();

			// Files are named guid + ".png", which is why getHistory(false) returns names with the
			// extension.
			File f = new File(sdcardPath + "/" + guid + ".png");
			try 
			{
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);  
				// PNG is lossless, so the quality argument of 100 has no effect on size.
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);  
				fos.flush();  
				fos.close();  
			}
			catch (Exception e)
			{
				e.printStackTrace();
				bResult = false;
			}
		}
		else
		{
			bResult = false;
		}
		return bResult;
	}

	public static Bitmap getBitmap(String filename)
	{
		Bitmap bm = null;
		String sdCardStatus = Environment.getExternalStorageState();
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED))  
		{  
			String sdCardpath = Environment.getExternalStorageDirectory().getAbsolutePath();   
			sdCardpath = sdCardpath + "/" + "com.mellemex.reader" + "/" + "offline" + "/" +filename;
			try
			{
				// Takes a file name relative to the offline folder, so callers pass the ".png"
				// name exactly as returned by getHistory(false). decodeFile yields null for a
				// missing or undecodable file.
				bm = BitmapFactory.decodeFile(sdCardpath);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				bm = null;
			}
		}
		return bm;
	}

	public static boolean SaveUser(User model)
	{
		boolean bResult = true;
		String sdCardStatus = Environment.getExternalStorageState();
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED))  
		{  
			String sdCardpath = Environment.getExternalStorageDirectory().getAbsolutePath();   
			sdCardpath = sdCardpath + "/" + "com.mellemex.reader";
			File sdcardPath = new File(sdCardpath);
			sdcardPath.mkdir();

			sdCardpath = sdCardpath + "/" + "online";
			sdcardPath = new File(sdCardpath);
			sdcardPath.mkdir();

			// Uses model.id as the file name, with no extension. getUser must be given the same
			// id.
			File f = new File(sdcardPath + "/" + model.id);
			try 
			{
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);  
				// Writes a standard Java serialization stream of the User, which getUser reads
				// back with its filtered stream.
				ObjectOutputStream os = new ObjectOutputStream(fos);  
				os.writeObject(model);  
				os.flush();  
				os.close();  
			}
			catch (Exception e)
			{
				e.printStackTrace();
				bResult = false;
			}
		}
		else
		{
			bResult = false;
		}
		return bResult;
		
	}

	public static User getUser(String guid)
	{
		User model = null;
		String sdCardStatus = Environment.getExternalStorageState();
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED))  
		{  
			String sdCardpath = Environment.getExternalStorageDirectory().getAbsolutePath();   
			sdCardpath = sdCardpath + "/" + "com.mellemex.reader" + "/" + "online" + "/" +guid;
			File sdcardPath = new File(sdCardpath);
			try {
				FileInputStream fis;
				fis = new FileInputStream(sdcardPath);
				// Only a saved identity record (and its photo bytes) is read back from the shared folder.
				ObjectInputStream oi = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// A stream that names any other class fails here, is caught below, and
						// makes the method return null.
						if (!User.class.getName().equals(desc.getName()) && !"[B".equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "not an identity record");
						}
						return super.resolveClass(desc);
					}
				};
				model = (User) oi.readObject();  
				oi.close();  
			} catch (Exception e) {
				e.printStackTrace();
				model = null;
			} 
		}
		return model;
	}

	public static List<String> getHistory()
	{
		// Online entries come first, then offline ones. The result is null only when both folders
		// could not be listed.
		List<String> lstOnline = getHistory(true);
		List<String> lstOffline = getHistory(false);
		List<String> lst = null;
		if(lstOnline != null || lstOffline != null)
		{
			// A new ArrayList is needed because addAll cannot be applied to the fixed-size lists
			// that Arrays.asList returns.
			lst = new ArrayList<String>();
		}
		if(lstOnline != null) lst.addAll(lstOnline);
		if(lstOffline != null) lst.addAll(lstOffline);
		
		return lst;
	}
	
	public static List<String> getHistory(boolean bOnline)
	{
		String sdCardpath;
		List<String> lst = null;
		String sdCardStatus = Environment.getExternalStorageState();
		try
		{
			if(sdCardStatus.equals(Environment.MEDIA_MOUNTED))  
			{  

				sdCardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
				sdCardpath = sdCardpath + "/" + "com.mellemex.reader"; 
				File file = new File(sdCardpath);
				// Both folder levels are created on demand, so a first call on fresh storage
				// returns an empty list rather than failing.
				file.mkdir();
				if(bOnline)
				{
					sdCardpath = sdCardpath + "/" + "online"; 
				}
				else
				{
					sdCardpath = sdCardpath + "/" + "offline";
				}
				file = new File(sdCardpath);
				file.mkdir();
				String[] fstrs = file.list();
				// The list is a fixed-size view over the file-name array. Any exception here is
				// logged and turned into null.
				lst =  Arrays.asList(fstrs);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			lst = null;
		}
		return lst;
	}
}
