/*
 * Gathers the app's file helpers: finding or creating directories on external storage, a forward
 * reader over one file that tracks its byte offset, and static helpers that write, append, read,
 * copy, rename, delete, measure and unzip files. The directory getters keep their first successful
 * result in static fields declared at the end of the class, so later calls skip the filesystem.
 * Reader instances come from getRandomFile, which opens the file at once. locate moves forward by
 * skipping and backward by reopening. Most errors are printed, or recorded in one static message
 * shared by all instances, rather than thrown.
 */
package com.seldator.space.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.seldator.space.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件读写类操作
 *
 */

public class RandomFile{
	
	private String fullpath;
	
	private InputStream is;
	
	/**
	 * True only when the path was an existing regular file at the last reopen; read and locate do
	 * nothing while it is false.
	 */
	private boolean opened = false;
	
	/**
	 * Bytes consumed from the stream so far, which is the current read position.
	 */
	private int offset = 0;	
	
	/**
	 * File length captured at open; it stays -1 when the file could not be opened.
	 */
	private int filesize = -1;
	
	/**
	 * Static, so the latest error from any instance or from getRandomFile overwrites the previous
	 * one.
	 */
	private static String message = null;
	
	
	
	/**
	 * Private; instances are made through getRandomFile, which also opens the file.
	 */
	private RandomFile(String fullpath){
		this.fullpath = fullpath;
	}
	
	/**
	 * 获取外部存储上以包名命名的应用数据目录
	 * @param context
	 * @return
	 */
	public static File getApproot(Context context){
		File root = null;
		// Cached after the first success; a failed mkdirs leaves approot null, so the next call
		// tries again.
		if(approot == null){
			try{
				root = Environment.getExternalStorageDirectory(); 
				PackageManager pm = context.getPackageManager(); 
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
				// Resolves to the external storage root followed by /data/ and the package name.
				File app = new File(root, "/data/" + pi.packageName);	
				if(! app.exists()){
					if(app.mkdirs())
						approot = app;			
				}else{
					approot = app;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return approot;
	}
	
	/**
	 * 在sd卡上面
	 * @param context
	 * @return
	 */
	public static File getSDCardApproot(Context context){
		File root = null;
		if(downShowPic == null){
			try{
				root = Environment.getExternalStorageDirectory(); 
				// Folder name comes from a string resource and sits directly under the external
				// storage root.
				String dirNmae = context.getString(R.string.photodir1);
				File app = new File(root.toString()+"/"+dirNmae);	
				if(! app.exists()){
					
					if(app.mkdirs()){
						downShowPic = app;			
					}
				}else{
					downShowPic = app;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return downShowPic;
	}
	
	
	public static File getSDCardAppLogDir(Context context){
		File root = null;
		if(logShowTxt == null){
			try{
				// Builds on the SD-card app folder; if that is null, root.getPath throws and the
				// catch leaves logShowTxt null.
				root = getSDCardApproot(context); 
				File app = new File(root.getPath()+"/applog");	
				if(! app.exists()){
					
					if(app.mkdirs()){
						logShowTxt = app;			
					}
				}else{
					logShowTxt = app;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return logShowTxt;
	}
	
	public static File getApproot(Context context, String dir){
		
		// A null root returns null. Otherwise the subdirectory is created if needed, and mkdirs'
		// result is ignored.
		File root = getApproot(context);
		File app = null;
		if(root != null){
			app = new File(root, dir);
			app.mkdirs(); 
		}
		return app;
	}
		
	//*********************************************************************
	//********************* for random file read **************************
	//*********************************************************************	
	/**
	 * @param fullpath 文件绝对路径
	 * @return
	 */
	public static final RandomFile getRandomFile(String fullpath)
	{
		RandomFile file = null;
		try{
			// Cleared first, so an error left by an earlier call is not reported for this one.
			message = null;
			file = new RandomFile(fullpath);
			// A missing path does not throw: the instance is returned unopened, and getLength()
			// reports -1.
			file.reopen();
		}catch(Exception e){
			// Reached when opening fails with an exception; the caller gets null, and
			// getLastMessage holds the reason.
			message = e.getMessage();
			file = null;
		}
		return file;		
	}
	
	public static final String getLastMessage()
	{
		return message;
	}
	
	private void reopen() throws Exception
	{

		// State is reset before closing, so if the file has gone the instance stays unopened with
		// size -1.
		opened = false;
		offset = 0;
		filesize = -1; 
		close();
		File file = new File(fullpath);
		if(file != null && file.exists() && file.isFile()){
			// The length is read once here; later growth of the file is not seen by read or
			// locate.
			filesize = (int)file.length();
			is = new FileInputStream(file);
			opened = true;
		}
	}
	
	public void closestream()
	{
		if(is != null){
			try{
				is.close();
			}catch(Exception e ){
				e.printStackTrace();
			}
		}
	}
	
	public void close()
	{
		closestream();
	}
	
	public InputStream getInutstream(){
		return is;
	}
	
	public boolean locate(long nloc)
	{
		if(!opened || nloc > filesize)
			return false;
		if(nloc > offset){
			try{
				// skip may move fewer bytes than asked, so offset adds only what was actually
				// skipped. For example, at 10, locate(100) asks to skip 90.
				offset += is.skip(nloc - offset);
				return true;
			}catch(IOException e){
				setMessage(e.getMessage());
				return false;
			}
		}
		else if(nloc < offset){
			// A FileInputStream cannot rewind, so the file is reopened at 0 and the recursive call
			// skips forward. For example, at 100, locate(40) reopens and then skips 40.
			try{
				reopen();
				locate(nloc);
				return true;
			}catch(Exception e){
				setMessage(e.getMessage());
				return false;
			}
		}else{
			return true;
		}
	}
	
	public int getLocation()
	{
		return offset;
	}
	
	public int getLength()
	{
		return filesize;
	}
	
	public byte[] read(int len)
	{
		if(opened && offset <= filesize){
		    try{
		    	// Clamps the request to the bytes left. For example, filesize 100, offset 90 and
		    	// read(50) asks for 10; at end of file len becomes 0 and an empty array is
		    	// returned.
		    	len = Math.min(len, filesize - offset);			     
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	byte[] buffer = new byte[len];
		    	int rlen = buffer.length, readed;
		    	// A single read may return fewer bytes than asked, so this loops until the clamped
		    	// length is filled or the stream ends.
		    	while(rlen > 0){
		    		readed = is.read(buffer, 0, rlen);
		    		if(readed <= 0) //end file
		    			break; 
		    		baos.write(buffer, 0, readed);
		    		rlen -= readed;
		    	}
		    	baos.close();
		    	buffer = baos.toByteArray();
		    	// Advances by the bytes actually read, which can be fewer than requested.
		    	offset += buffer.length;
		    	setMessage(null);
		    	return buffer;
		    }catch(IOException e){
		    	setMessage(e.getMessage());
		    }
		}
		return null;
	}
	
	public int read()
	{
		// Maps one byte to 0..255, and returns -1 at end of file or on error, as InputStream.read
		// does.
		byte[] b = read(1);
		if(b != null && b.length == 1)
			return (b[0] & 0xFF);
		return -1;
	}
		
	private void setMessage(String msg)
	{
		message = msg;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//////////////   record files  ///////////////////////////////////////
	//////////////////////////////////////////////////////////////////////	
	/**
	 * 写文件
	 * @param pathcontext
	 * @param filename
	 * @param value
	 * @return boolean
	 */
	public static final boolean write(File pathcontext, String filename, byte[] value)
	{
		boolean ret = false;
		FileOutputStream out = null;
		try{
			// Null arguments return false before anything is touched; the finally block still
			// runs, with out still null.
			if(pathcontext == null || filename == null || value == null)
				return false;
			if(!pathcontext.exists()){
				pathcontext.mkdirs();
			}
			File file = new File(pathcontext, filename);
			out = new FileOutputStream(file);						
			out.write(value);
			out.flush();
			out.close();	
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeQuietly(out);
		}		
		return ret;
	}
	/**
	 * 写文件
	 * @param fullpath
	 * @param value
	 * @return boolean
	 */
	public static final boolean write(String fullpath, byte[] value)
	{
		boolean ret = false;
		FileOutputStream out = null;
		try{
			// The parent is everything up to and including the last '/'; for example, "/a/b/c.txt"
			// gives "/a/b/". A path without '/' gives an empty string.
			String dir = fullpath.substring(0, fullpath.lastIndexOf('/')+1);
			File parent = new File(dir);			
			parent.mkdirs();
			out = new FileOutputStream(fullpath);
			out.write(value);
			out.flush();
			out.close();			
			ret = true;
		}  catch(FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}finally
		{			
			if(out != null)
			{
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		
		return ret;
	}
	
	public static final boolean copyto(File file, File dest){
		boolean ret = false;
		FileInputStream in = null;
		FileOutputStream out = null;
		try{
			in = new FileInputStream(file);
			out = new FileOutputStream(dest);
			
			// Copies in 8 KB chunks until read returns -1; dest is created or truncated.
			final int BUFFER = 8192;
			int count = 0;
			byte data[] = new byte[BUFFER];
			while ((count = in.read(data)) > 0) { 
				out.write(data, 0, count);
			}
			in.close();	
			out.close();
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeQuietly(in);
			closeQuietly(out);
		}
		return ret;
	}

	/** Closes a stream that may be null, as a finally block does; a failure to close is only printed. */
	public static void closeQuietly(Closeable c) {
		// Accepts null, so finally blocks can pass streams that were never opened.
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	 public static final boolean append(String fullpath, String value){
		 boolean ret = false;
		 
		 RandomAccessFile fw = null;
		 try {
			 fw = new RandomAccessFile(fullpath, "rw");
			 // Seeking to the end turns the write into an append; the file is created if missing,
			 // and text is encoded as UTF-8.
			 fw.seek(fw.length());
			 fw.write(value.getBytes("UTF-8"));
			 fw.close();
			 ret = true;
		 } catch (FileNotFoundException e) {
			e.printStackTrace();
		 } catch (IOException e) {
			e.printStackTrace();
		 }finally{
		 	if(fw != null){
		 		try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		 	}
		 }
		 return ret;
	 }

	 public static final byte[] read(File pathcontext, String filename){
		byte[] data = null;

		try{
			if(pathcontext == null || filename == null)
				return null;
			File file = new File(pathcontext, filename);
			// The buffer is sized to the file length and filled by one read call; a missing file
			// throws there, and null is returned.
			data = new byte[(int)file.length()];
			FileInputStream in = new FileInputStream(file);						
			in.read(data);
			in.close();
		}catch(Exception e){
			data = null;
		}
		return data;
	 }

	 public static final byte[] read(String fullpath)
	 {
		byte[] data = null;
		File file = new File(fullpath);
		if(! file.exists() ){
			// A missing file is logged and reported as null rather than thrown.
			Log.e("Record.load", "file does not exist: "+file.getAbsolutePath() );
			return null;
		}					
		data = new byte[(int)file.length()];			
		FileInputStream in = null;
		try{
			in = new FileInputStream(file);						
			in.read(data);			
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return null;
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		
		return data;			
	 }
	 
	 public static final boolean rename(String src, String target)
	 {
		 boolean bret = false;
		 try{
			 File file = new File(src);
			 // Returns renameTo's result; any exception leaves false.
			 bret = file.renameTo(new File(target));			 
		 }catch(Exception e){}		 
		 return bret;		 
	 }
	 
	 public static final boolean delete(String file)
	 {
		 return delete(new File(file));
	 }
	 
	 public static final boolean delete(File file)
	 {
		 // Directories are emptied recursively before being deleted themselves; the method returns
		 // true whatever was removed.
		 if(file.isDirectory())
		 {
			 File[] files = file.listFiles();
			 if(files != null)
				 for(File fs : files)
					 delete(fs);
			 file.delete();
		 }else{
        // but we don't drop unwritable files
			 if (file.canWrite()) file.delete();
		 }
		 return true;
	 }
    
	 public static boolean extractfile(Context context, ZipFile zipfile, ZipEntry ze, String dstfile, boolean skipempty) throws Exception  {		

		 InputStream is = zipfile.getInputStream(ze);	
		 boolean bok = false;
		 if(is != null){
			 FileOutputStream os = new FileOutputStream(dstfile);		
			 if(os != null){
				 try{
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 
				 int nread;
				 // Bytes are read one at a time into a buffer that is written out and reset once
				 // the count passes 4096, and the remainder is flushed at end of stream. For
				 // example, a 10000-byte entry is written as 4097, 4097 and 1806 bytes.
				 int nalloc = 4096;
				 for(nread=0;;nread++){					 
					 int c = is.read();
					 if(c == -1){
						 os.write(baos.toByteArray());
						 baos.close();
						 is.close();
						 // End of stream returns true; the finally block closes os.
						 return true;
					 }
					 // 缓冲超过块大小时先写出
					 if(nread > nalloc){
						 os.write(baos.toByteArray());
						 baos.reset();
						 nread = 0;
					 }
					 baos.write(c);
				 }
				 }finally{
					 os.close();
				 }
			}		 
		 }
		 return bok;
	 }
	 
	 public static final void nomedia(String path) {
		 nomedia(new File(path));
	 }
	
	 public static final void nomedia(File path) {
		// Creates the directory if needed, then writes an empty .nomedia file into it; any failure
		// is ignored.
		path.mkdirs();
		byte[] none = new byte[0];

		if (path.exists() && path.isDirectory()) {
			try {
				FileOutputStream os = new FileOutputStream(new File(path, ".nomedia"));
				os.write(none);				
				os.flush();
				os.close();
			} catch (Exception e) {
			}
		}
	}
	 
	/**
	 * 计算文件长度
	 * @param file
	 * @return
	 */
	public static final long filesize(File file){
		long ret = 0;
		// A regular file adds its length, a directory sums its children recursively, and anything
		// else counts as 0.
		if(file.isFile())
			ret += file.length();
		else if(file.isDirectory()){
			File[] files = file.listFiles();
			for(int i=0; files!= null && i<files.length; i++)
				ret += filesize(files[i]);
		}
		return ret;
	}	 
	 
	public static final String getAssets(Context context, String filename){
		String ret = "";
		try{
			InputStream is = null;
			is = context.getAssets().open(filename);
			// The buffer is sized from available() and filled by one read; any failure returns the
			// empty string.
			byte [] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			ret = new String(buffer);
		}catch(Exception e){
		}
		return ret;
	}
	 
	 /**
	  * Caches for the directory getters; each stays null until its directory is found or created.
	  */
	 private static File approot = null;
	 private static File downShowPic = null;
	 private static File logShowTxt = null;
}
