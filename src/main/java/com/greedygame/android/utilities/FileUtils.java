package com.greedygame.android.utilities;

import android.content.Context;
import android.util.Log;

import com.greedygame.android.logger.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides utility function useful for file creation, storing, checking
 * operations.
 * 
 */
public class FileUtils {

    public final static Logger logger = Logger.getLogger();

    /**
     * Creates a file with the requested file name an extension, in the given folder.
     * 
     * @param folderPath Specify a folder, can have subfolders to be created.
     * @param fileName The file name.
     * @param isFolderExternal Flag to determine if the folder is to be created externally or not.
     * @return The absolute file path.
     */
    public static String createFile(Context context, String folderPath, String fileName, boolean isFolderExternal){
        
        File newFolder = null;
        String absoluteFilePath = null;

        try {

            // getExternalFilesDir returns null when external storage is unavailable, and the
            // method then returns null.
            if(isFolderExternal){

                newFolder = context.getExternalFilesDir(folderPath);

                if(newFolder != null){
                    absoluteFilePath = newFolder.getAbsolutePath();

                    if(fileName != null){
                        absoluteFilePath += File.separator + fileName;
                    }
                }
            }
            else {
                // Only the folder is created here. The returned path names a file that this method
                // does not create.
                File appDir = context.getFilesDir();

                newFolder = new File(appDir, folderPath);

                if (!newFolder.exists()) {

                    // A failed mkdirs is turned into an exception so that the catch below returns
                    // null.
                    if (newFolder.mkdirs() == false) {
                        throw new Exception("[12.2.7] Folder not created");
                    }
                }

                absoluteFilePath = newFolder.getAbsolutePath();

                // A null fileName returns the folder path itself.
                if(fileName != null){
                    absoluteFilePath += File.separator + fileName;
                }
            }


        } catch (Exception e){
            
            Log.e("GreedyGameAgent", "[12.2.8] Exception while creating file : " + e.toString());
            // Any failure, including a null context, makes the method return null instead of
            // throwing.
            absoluteFilePath = null;
            
        }

        return absoluteFilePath;
    }

    /**
     * Creates a directory with the given path.
     *
     * @param folderPath Specify a folder, can have subfolders to be created.
     * @param isFolderExternal Flag to determine if the folder is to be created externally or not.
     * @return The absolute path.
     */
    public static String createDirectory(Context context, String folderPath, boolean isFolderExternal){

        File newFolder = null;
        String absoluteFilePath = null;

        try {

            if(isFolderExternal){

                newFolder = context.getExternalFilesDir(folderPath);

                if(newFolder != null){
                    absoluteFilePath = newFolder.getAbsolutePath();
                }
            }
            else {
                File appDir = context.getFilesDir();

                newFolder = new File(appDir, folderPath);

                if (!newFolder.exists()) {

                    if (newFolder.mkdirs() == false) {
                        throw new Exception("[12.2.9] Folder not created");
                    }
                }

                absoluteFilePath = newFolder.getAbsolutePath();
            }


        } catch (Exception e){
            logger.e("[12.2.10] Exception while creating directory", e);
            absoluteFilePath = null;
        }

        return absoluteFilePath;
    }

    /**
     * Delete the directory path recursively.
     * 
     * @param dir The file instance of the directory or file to be deleted.
     */
    public static void delete(File dir){
        
        // Children are removed first because File.delete fails on a directory that is not empty.
        if (dir.isDirectory()) {
            
            Logger.getLogger().i("[12.2.0] Removing Directory" + dir.getName());
            
            for(File child : dir.listFiles()){
                delete(child);
            }
        }

        // The directory or file is empty, delete it
        if (dir.delete()) {
            logger.d("[12.2.1] Removed file : " + dir.getName());
        } else {
            logger.e("[12.2.1] Failed to delete file : " + dir.getName());
        }
    }
    
    /**
     * Save the byte array to the external memory location using filePath.
     * 
     * @param byteArray Byte array of the downloaded file.
     * @param filePath The absolute file path.
     * @return True if downloaded saved successfully, otherwise false.
     * @throws IOException 
     */
    public static boolean download(byte[] byteArray, String filePath) throws IOException{

        int count;
        long totalEnteredLength = 0;
        long acceptedFileLength = byteArray.length;
        
        boolean saveSuccess = false;
        
        Logger.getLogger().i("[12.2.3] AcceptedFileLength is : " + acceptedFileLength);
        
        // An empty array counts as success, and no file is created or touched.
        if(acceptedFileLength != 0){
        
	        final File file = new File(filePath);
	        
	        if(file.exists()){
	            // A matching length is treated as already saved. The contents are not compared.
	            if(acceptedFileLength == file.length()){
	            	
	            	saveSuccess = true;
	            	
	            	Logger.getLogger().d("[12.2.4] File " + filePath + " already getValue of length " + acceptedFileLength);
	            	
	            	return saveSuccess;
	            }
	            else {
	            	Logger.getLogger().e("[12.2.4] File " + filePath + " getValue but failed length check. Deleting");
	            	FileUtils.delete(file);
	            }
	        }
	
	        // This creates the file or truncates it. The parent folder must already exist, or an
	        // IOException is thrown to the caller.
	        OutputStream output = new FileOutputStream(file);
	
	        InputStream is = new ByteArrayInputStream(byteArray) ; 
	        byte data[] = new byte[1024*4];
	
	        Logger.getLogger().i("[12.2.5] Saving file " + filePath + " with length " + acceptedFileLength);
	
	        try {
	            while((count = is.read(data)) != -1){
	
	                totalEnteredLength += count;
	
	                //writing data to file
	                output.write(data, 0, count);
	            }
	        } catch (IOException e) {
	            // A failed write still releases the file before the caller gets the exception.
	            output.close();
	            throw e;
	        }
	
	        // The file is deleted if the copied byte count differs from the array length.
	        if(acceptedFileLength != totalEnteredLength){
	            Logger.getLogger().e("[12.2.6] File write length does not match response byte length. Possible corruption. Deleting");
	            output.flush();
	            FileUtils.delete(file);
	            saveSuccess = false;
	
	        }
	        else {
	            saveSuccess = true;
	        }
	
	        //closing streams
	        output.close();
	        is.close();
        }
        else {
        	saveSuccess = true;
        }
        
        return saveSuccess;
    }
    
    /**
     * Compute md5 checksum for the file present on external storage at the given absolute filepath.
     * 
     * @param absoluteFilePath The file absolute file storage path.
     * @return The md5 checksum String for the file.
     */
    public static String getChecksum(String absoluteFilePath){
    	
    	String checksum = null;
    	
    	try {
    		
    		final File file = new File(absoluteFilePath);
    		
    		// A missing file, and any exception below, makes the method return null.
    		if(file.exists()){
	    		// Get MD5 instance
	    		MessageDigest md = MessageDigest.getInstance("MD5");
	    		
	    		//Update the md5 with file
				InputStream is = new FileInputStream(absoluteFilePath);
				
	    		byte[] byteArray = new byte[1024];
	    		int bytesCount = 0;
	    		
	    		while ((bytesCount = is.read(byteArray)) != -1) {
	    			md.update(byteArray, 0, bytesCount);
	    		};
	    		
	    		is.close();
	    		
	    		//Get the md5 bytes array
	    		byte[] bytes = md.digest();
	    		
	    		// Convert the byte array to hex format
	    		StringBuffer md5String = new StringBuffer("");
	    		
	            for (byte eachByte : bytes) {
	            	// Adding 0x100 forces three hex digits, and substring(1) drops the first one,
	            	// so every byte gives exactly two digits. For example, 0x0a becomes "10a" and
	            	// then "0a".
	            	md5String.append(Integer.toString((eachByte & 0xff) + 0x100, 16).substring(1));
	            }
	            
	            checksum = md5String.toString();
    		}
    	} catch(IOException ioe){
    		Logger.getLogger().e("[12.2.2] Checksum IOException", ioe);
    	} catch (NoSuchAlgorithmException nsae) {
    		Logger.getLogger().e("[12.2.2] Checksum No AlgoException", nsae);
        } catch(Exception e){
        	Logger.getLogger().e("[12.2.2] Checksum Exception", e);
        }
    	
    	return checksum;
    }
    
    /**
     * Find and generate a new log filename with date and simpleDate format.
     * 
     * @return String filename.
     */
    public static String getNewLogFile() {
        String newLogFileName = "Log_" + StringUtils.getSimpleDate()
                + "_" + StringUtils.getEpoch()
                + ".log";
    
        return newLogFileName;
    }

    /**
     * Get the extension of a file.
     * 
     * @param absoluteFilePath The absolute file path for extracting extension.
     * @return The extension without the dot, or an empty string if there is none.
     */
    public static String getExtension(String absoluteFilePath){
    	String extension = "";
    	
    	if(StringUtils.isNullOrEmpty(absoluteFilePath) == false){

    		String filename = absoluteFilePath;
    		
			// The directory part is removed first so that a dot in a folder name is not read as an
			// extension. For example, "/a.b/file" gives "".
			int separatorIndex = absoluteFilePath.lastIndexOf(File.separator);

            if(separatorIndex != -1){
            	filename = absoluteFilePath.substring(separatorIndex + 1);
            }

            // Only the last dot counts, so "x.tar.gz" gives "gz", and a trailing dot gives "".
            separatorIndex = filename.lastIndexOf('.');
            
            if(separatorIndex != -1){
            	extension = filename.substring(separatorIndex + 1);
            }
    	}
    	
    	return extension;
    }

    /**
     * Read the textfile from the given filePath.
     *
     * @param filePath Absolute file path.
     * @return The text read from the file, with line breaks removed.
     * @throws IOException
     */
    public static String readTextFile(String filePath) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(filePath));
        StringBuilder sb = new StringBuilder();
        String line;
        String newLineCharacter = System.getProperty("line.separator");

        try {
            // readLine strips line terminators and lines are appended with nothing between them,
            // so "a\nb" reads as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();

        } finally {
            // The reader is closed in finally, so it is also closed when readLine throws.
            br.close();
        }
    }
}
