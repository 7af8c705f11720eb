/*
 * Reads and writes text and JPEG bitmaps, either through the app's private file store or under
 * fixed folders on external storage, and prunes cached files that callers no longer list. The
 * context-based save methods rely on the static context set by the constructor, so a FileTool must
 * be constructed before they are used. The external-storage methods are static and need no
 * instance. Text savers report failure by returning "e" or false instead of throwing, and the
 * loaders return the file decoded as UTF-8, or "e" when it can't be read. Bitmap cache names are
 * flattened by replacing '/', '.' and ':', so a URL can be stored as a single file name.
 */
package com.norderex.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileTool {

	static String TAG="FileTool";

	/**
	 * Shared by every instance and by the static savers; each construction replaces it, so the
	 * most recently passed context is the one every later save uses.
	 */
	private static Context context;
	public FileTool(Context context){
		FileTool.context = context;
	}
	//private mode
	public static boolean savePrivate(String fileName, String fileContent){
		return save(fileName, fileContent, Context.MODE_PRIVATE);
	}
	//append mode
	public boolean saveAppend(String fileName, String fileContent){
		return save(fileName, fileContent, Context.MODE_APPEND);
	}
	//world writeable
	public boolean saveWriteable(String fileName, String fileContent){
		return save(fileName, fileContent, Context.MODE_WORLD_WRITEABLE);
	}
	//world readable
	public boolean saveReadable(String fileName, String fileContent){
		return save(fileName, fileContent, Context.MODE_WORLD_READABLE);
	}

	//append to a file on external storage
	public static boolean saveToSdcard(String fileName, String fileContent){
		// The true argument below opens the file in append mode, so repeated calls add to the end
		// of the file at the external storage root instead of replacing it; flag stays false if
		// opening or writing throws.
		boolean flag = false;
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+File.separator+fileName,true);
			flag = write(fileContent, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Saves data through the context.
	 * @param fileName - file name
	 * @param fileContent - file content
	 * @param mode - file mode passed to openFileOutput
	 * @return True or False
	 */
	public static boolean save(String fileName, String fileContent, int mode){
		boolean flag = false;
		FileOutputStream fos;
		try {
			// If no FileTool has been constructed, context is null and this call throws
			// NullPointerException, which the catch turns into a false result, as it does for any
			// I/O failure.
			fos = context.openFileOutput(fileName, mode);
			flag = write(fileContent, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	private static boolean write(String fileContent, FileOutputStream fos)
			throws IOException {
		// Writes with the platform default charset, and closing the writer also closes fos.
		// Returns true only when nothing throws, since any IOException goes up to the caller,
		// which then reports false.
		BufferedWriter bw =new BufferedWriter(new OutputStreamWriter(fos));
		bw.write(fileContent);
		bw.flush();
		bw.close();
		return true;
	}

	/**
	 * Saves text under paths/Tida_Client/.
	 * @param paths
	 * @param filename
	 * @param fileContent
	 * @return "" on success, "e" on failure
	 */
	public static String saved1(String paths,String filename,String fileContent){

		String content = "";
		try {

			String ALBUM_PATH=paths+"/Tida_Client/";
			File dirFile = new File(ALBUM_PATH);		//directory
			if(!dirFile.exists())							//create it when missing
			{ 
			 // mkdir creates only this last level, so if paths itself doesn't exist the folder
			 // isn't made, the FileOutputStream constructor throws FileNotFoundException, and the
			 // result is "e".
			 dirFile.mkdir(); 
			}
			File myCaptureFile = new File(ALBUM_PATH+filename);    //file

			// Opening without append truncates any existing file, so the new content replaces the
			// old data.
			FileOutputStream outStream = new FileOutputStream(myCaptureFile);

			try {
				// getBytes encodes with the platform default charset.
				outStream.write(fileContent.getBytes());
				outStream.close();

			} catch (IOException e) {

				content = "e";
			}

		} catch (FileNotFoundException e) {

			content = "e";
		}

		return content;

	}

	public static String load1(String paths,String filename){
		String ALBUM_PATH=paths+"/Tida_Client/";
		File myCaptureFile = new File(ALBUM_PATH+filename); 
		// Starts as "e" and keeps that value when the file is missing or a read fails, since both
		// catches below are empty.
		String json = "e";
		FileInputStream fis;
		try {
			Log.i(TAG,"\u6587\u4ef6\u5df2\u5b58\u5728");
			fis = new FileInputStream(myCaptureFile);

			byte[] buffer = new byte[1024];

			int len = 0;

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Reads up to 1024 bytes per pass until read returns -1; a 2500-byte file takes passes
			// of 1024, 1024 and 452 bytes.
			while ((len = fis.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}

			byte[] data = byteArrayOutputStream.toByteArray();

			byteArrayOutputStream.close();

			fis.close();

			// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
			// two 1024-byte reads is still decoded whole.
			json = new String(data, "UTF-8");


		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}


		return json;
	}

	/**
	 * Saves text under the external storage's Tida_Client folder.
	 * @param filename
	 * @param fileContent
	 * @return "" on success, "e" on failure
	 */
	public static String saved(String filename,String fileContent){

		String content = "";
		try {

			// Same steps as saved1, with the external storage root used as paths.
			String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client/";
			File dirFile = new File(ALBUM_PATH);		//directory
			if(!dirFile.exists())							//create it when missing
			{ 
				dirFile.mkdir(); 
			}
			File myCaptureFile = new File(ALBUM_PATH+filename);    //file

			FileOutputStream outStream = new FileOutputStream(myCaptureFile);

			try {
				outStream.write(fileContent.getBytes());
				outStream.close();

			} catch (IOException e) {

				content = "e";
			}

		} catch (FileNotFoundException e) {

			content = "e";
		}

		return content;

	}

	public static String load(String filename){
		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client/";
		File myCaptureFile = new File(ALBUM_PATH+filename); 
		String json = "e";
		FileInputStream fis;
		try {
			// The inner catch handles a missing file and leaves json as "e"; any other IOException
			// reaches the outer catch, is logged and also yields "e".
			try {
				Log.i(TAG,"\u6587\u4ef6\u5df2\u5b58\u5728");
				fis = new FileInputStream(myCaptureFile);

				byte[] buffer = new byte[1024];

				int len = 0;

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				while ((len = fis.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, len);
				}

				byte[] data = byteArrayOutputStream.toByteArray();

				byteArrayOutputStream.close();

				fis.close();

				json = new String(data, "UTF-8");


			} catch (FileNotFoundException e) {

			}
		} catch (IOException e) {
			Log.i("e",e.toString());
			json = "e";
		}

		return json;
	}
	/**
	 * Saves a bitmap and, when cleanup is 1, deletes cached files that are no longer listed.
	 * @param bm
	 * @param directoryn
	 * @param fileName
	 * @param list names to keep in directoryn
	 * @param list2 names to keep in .FilmData
	 * @param cleanup
	 * @throws IOException
	 */
	public static void saveFile(Bitmap bm,String directoryn, String fileName,List<String> list,List<String> list2,int cleanup) throws IOException {
		String filename = fileName.replace("/", "@").replace(".", "#").replace(":", "&");
		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client@SH/";
		File dirFile = new File(ALBUM_PATH);		//directory
		if(!dirFile.exists())							//create it when missing
		{ 
			dirFile.mkdir(); 
		}
		// Each mkdir creates one level, so Tida_Client@SH is made above before directoryn inside
		// it.
		File dirFile2 = new File(ALBUM_PATH+directoryn);		//sub directory
		if(!dirFile2.exists())							//create it when missing
		{ 
			dirFile2.mkdir(); 
		}
		// directoryn is joined to filename with no separator, so it must end with '/' for the
		// image to land inside that subfolder; getFile(String, String) builds the same path to
		// read it back.
		File myCaptureFile = new File(ALBUM_PATH+directoryn+filename);    //file

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

		// Encodes as JPEG at quality 80 into the buffer; the flush and close that follow push the
		// buffered bytes into the file.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

		Log.i("map","\u4fdd\u5b58\u56fe\u7247");
		bos.flush();
		bos.close();



		File dirFile3 = new File(ALBUM_PATH+directoryn);		//sub directory
		File dirFile4 = new File(ALBUM_PATH+".FilmData/");		//film data directory

		// Cleanup runs after the save, so the image just written is also deleted unless its URL is
		// in list. With an empty list the inner loop never runs, b stays 0, and nothing is
		// deleted.
		if(cleanup==1){
		// getFile recurses, so files in nested folders of directoryn are checked too.
		List<File> fileList = getFile(dirFile3);
		Log.i("fileList.size",fileList.size()+"");
		for (int i = 0; i < fileList.size(); i++) { 

			int b =0 ;
			for (int j = 0; j < list.size(); j++) { 
				// Takes the name after the last '/', e.g. ".../pics/http&@@a#b@c#jpg" gives
				// "http&@@a#b@c#jpg", and compares it with each list entry after the same
				// replacement.
				String ofilename = fileList.get(i).getAbsolutePath().substring(fileList.get(i).getAbsolutePath().lastIndexOf("/")+1);
				String nfilename = list.get(j).replace("/", "@").replace(".", "#").replace(":", "&");
				if(ofilename.equals(nfilename)){
					Log.i("nfilename","\u5df2\u5b58\u5728");
					b = 0;
					break;
				}else{
					b = 1;
				}
			}
			// b ends as 1 only when no entry matched, because a match sets it to 0 and breaks out
			// of the loop.
			if(b == 1){

				File file2 = new File(fileList.get(i).getAbsolutePath());
				if(file2.exists()){
					file2.delete();
				}
			}
		}



		List<File> fileList1 = getFile(dirFile4);

		Log.i("fileList1.size",fileList1.size()+"");
		if(fileList1.size()>0){
			for (int i = 0; i < fileList1.size(); i++) { 

				int b =0 ;
				for (int j = 0; j < list2.size(); j++) { 
					String ofilename = fileList1.get(i).getAbsolutePath().substring(fileList1.get(i).getAbsolutePath().lastIndexOf("/")+1);
					// Unlike list, entries of list2 are compared as given, without the character
					// replacement, so they must already be plain file names.
					String nfilename = list2.get(j);
					if(ofilename.equals(nfilename)){
						Log.i("nfilename","\u5df2\u5b58\u5728");
						b = 0;
						break;
					}else{
						b = 1;
					}
				}
				if(b == 1){

					File file2 = new File(fileList1.get(i).getAbsolutePath());
					if(file2.exists()){
						file2.delete();
					}
				}
			}
		}
		}
	}
	/**
	 * When cleanup is 1, deletes every file under Movie@SH/.FilmData/ and its subfolders whose
	 * name is not in list. As with saveFile, an empty list deletes nothing.
	 */
	public static void saveFile2(Bitmap bm,String directoryn, String fileName,List<String> list,int cleanup) throws IOException {

		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Movie@SH/";
		File dirFile4 = new File(ALBUM_PATH+".FilmData/");		//film data directory

		if(cleanup==1){
			List<File> fileList1 = getFile(dirFile4);
			for (int i = 0; i < fileList1.size(); i++) { 

				int b =0 ;
				for (int j = 0; j < list.size(); j++) { 
					String ofilename = fileList1.get(i).getAbsolutePath().substring(fileList1.get(i).getAbsolutePath().lastIndexOf("/")+1);
					String nfilename = list.get(j);
					if(ofilename.equals(nfilename)){
						Log.i("nfilename","\u5df2\u5b58\u5728");
						b = 0;
						break;
					}else{
						b = 1;
					}
				}
				if(b == 1){

					File file2 = new File(fileList1.get(i).getAbsolutePath());
					if(file2.exists()){
						file2.delete();
					}
				}
			}
		}
	}

	/**
	 * When cleanup is 1 and more than 40 files are found under Movie@SH/.Cinema/, deletes every
	 * file from position 20 on, keeping the first 20 in the order listFiles returned them, which
	 * Java does not sort. For example, 45 files leave 20, while 40 files are all kept.
	 */
	public static void deletFile(int cleanup){

		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Movie@SH/";
		File dirFile4 = new File(ALBUM_PATH+".Cinema/");		//cinema directory
		Log.i("bz",cleanup+"");
	if(cleanup==1){
	  List<File> fileList = getFile(dirFile4);
	  
		  int s = fileList.size();
			if(s>40){
		  for (int i = 20; i < fileList.size(); i++) { 
			  File file2 = new File(fileList.get(i).getAbsolutePath());
				if(file2.exists()){
					file2.delete();
				}
			
		  }
	 }
	}
	}
	/**
	 * Flattens a directory tree into a list of its regular files, depth first, and never adds
	 * directories themselves. listFiles returns null when file is not a directory or can't be
	 * read, so a missing folder gives an empty list.
	 */
	public static List<File> getFile(File file) { 
		List<File> mFileList =new  ArrayList<File>();
		File[] fileArray = file.listFiles(); 
		if (fileArray != null) { 
			for (File f : fileArray) { 
				if (f.isFile()) { 
					mFileList.add(f); 
				} else { 
					mFileList.addAll(getFile(f)); 
				} 
			}
			return mFileList; 
		}
		else return mFileList;
	}


	/**
	 * Loads a cached bitmap.
	 * @param directoryn
	 * @param fileName
	 * @return
	 */
	public static Bitmap getFile(String directoryn, String fileName){
		// Applies the same replacement as saveFile so a URL maps to the same cached name;
		// decodeFile returns null if the file is absent or can't be decoded.
		String filename = fileName.replace("/", "@").replace(".", "#").replace(":", "&");
		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client@SH/"+directoryn+filename;
		return BitmapFactory.decodeFile(ALBUM_PATH);
	}

	/**
	 * Saves data
	 * @param filename
	 * @param fileContent
	 * @param directoryn
	 * @return "" on success, "e" on failure
	 */
	public static String saved(String filename,String fileContent,String directoryn){

		String content = "";
		try {

			String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Movie@SH/";
			File dirFile = new File(ALBUM_PATH);		//directory
			if(!dirFile.exists())							//create it when missing
			{ 
				dirFile.mkdir(); 
			}
			File dirFile2 = new File(ALBUM_PATH+directoryn);		//sub directory
			if(!dirFile2.exists())							//create it when missing
			{ 
				dirFile2.mkdir(); 
			}

			// As in saveFile, directoryn is joined straight to filename, so it needs a trailing
			// '/' to act as a folder under Movie@SH.
			File myCaptureFile = new File(ALBUM_PATH+directoryn+filename);    //file

			FileOutputStream outStream = new FileOutputStream(myCaptureFile);

			try {
				outStream.write(fileContent.getBytes());
				outStream.close();

			} catch (IOException e) {

				content = "e";
			}

		} catch (FileNotFoundException e) {

			content = "e";
		}

		return content;

	}

	/**
	 * Reads data
	 */
	public static String load(String filename,String directoryn){

		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Movie@SH/"; 
		// Builds the same path as saved(filename, fileContent, directoryn) and returns "e" on any
		// failure.
		File myCaptureFile = new File(ALBUM_PATH+directoryn+filename); 
		String json = "e";
		FileInputStream fis;
		try {
			Log.i(TAG,"\u6587\u4ef6\u5df2\u5b58\u5728");
			fis = new FileInputStream(myCaptureFile);

			byte[] buffer = new byte[1024];

			int len = 0;

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			while ((len = fis.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}

			byte[] data = byteArrayOutputStream.toByteArray();

			byteArrayOutputStream.close();

			fis.close();

			json = new String(data, "UTF-8");


		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

		return json;
	}


	/**Deletes a file
	 * 
	 */
	public static void delete(String paths,String filename){
		String ALBUM_PATH=paths+"/Tida_Client/";
		File myCaptureFile = new File(ALBUM_PATH+filename); 

		// The boolean result is not checked, so a missing file produces no error.
		myCaptureFile.delete();
	}







	/**
	 * Saves text under Tida_Client/dirname/.
	 * @param dirname
	 * @param filename
	 * @param fileContent
	 * @return "" on success, "e" on failure
	 */
	public static String savem(String dirname,String filename,String fileContent){

		String content = "";
		try {

			String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client/";
			File dirFile = new File(ALBUM_PATH);		//directory
			if(!dirFile.exists())							//create it when missing
			{ 
				dirFile.mkdir(); 
			}
			// Here the '/' is added after dirname, unlike directoryn elsewhere, so callers pass a
			// bare folder name.
			File dirFile1 = new File(ALBUM_PATH+dirname+"/");		//sub directory
			if(!dirFile1.exists())							//create it when missing
			{ 
				dirFile1.mkdir(); 
			}
			File myCaptureFile = new File(ALBUM_PATH+dirname+"/"+filename);    //file

			FileOutputStream outStream = new FileOutputStream(myCaptureFile);
			// Logged as soon as the stream opens, before any bytes are written.
			Log.i(TAG,"\u4fdd\u5b58\u6210\u529f\uff01");

			try {
				outStream.write(fileContent.getBytes());


				outStream.close();



			} catch (IOException e) {

				content = "e";
			}

		} catch (FileNotFoundException e) {

			content = "e";
		}

		return content;

	}


	/**
	 * Reads every file under Tida_Client/dirname/.
	 * @param dirname
	 * @return
	 */
	public static List<String> loadm(String dirname){

		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client/";

		File File1 = new File(ALBUM_PATH+dirname+"/"); 
		// Collects files recursively, so nested folders are included; a missing folder yields an
		// empty list.
		List<File> fileList = getFile(File1);
		List<String> mList = new ArrayList<String>();

		for(int i=0;i<fileList.size();i++){
			String filename = fileList.get(i).getAbsolutePath();
			File File2 = new File(filename);
				String json = "e";
				FileInputStream fis;
				try {
					Log.i(TAG,"\u6587\u4ef6\u5df2\u5b58\u5728");
					fis = new FileInputStream(File2);

					byte[] buffer = new byte[1024];

					int len = 0;

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

					while ((len = fis.read(buffer)) != -1) {
						byteArrayOutputStream.write(buffer, 0, len);
					}

					byte[] data = byteArrayOutputStream.toByteArray();

					byteArrayOutputStream.close();

					fis.close();

					json = new String(data, "UTF-8");


				} catch (FileNotFoundException e) {

				} catch (IOException e) {

				}

				// i always equals mList's current size here, so add(i, json) appends. Entries
				// follow getFile's order, and an unreadable file adds "e".
				mList.add(i, json);
			}

		return mList;
	}
	
	public static void saveImage(Bitmap bm,String filename) {
		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client/";
		File dirFile = new File(ALBUM_PATH);		//directory
		if(!dirFile.exists())							//create it when missing
		{ 
			dirFile.mkdir(); 
		}
		File myCaptureFile = new File(ALBUM_PATH+filename);    //file

		try {
			// Errors are only printed, so callers can't tell whether the image was written.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			
			
			Log.i("bm","\u4fdd\u5b58\u6210\u529f\uff01");
			bos.flush();
			bos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public static Bitmap getImage(String filename){
		String ALBUM_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Tida_Client/"+filename;
		// decodeFile returns null when the file is missing or can't be decoded, and the log below
		// runs either way.
		Bitmap bm=BitmapFactory.decodeFile(ALBUM_PATH);
		Log.i("bm","\u83b7\u53d6\u6210\u529f\uff01");

		return bm;
	}
}
