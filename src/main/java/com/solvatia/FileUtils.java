package com.solvatia;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is responsible for file-related operations. Mainly for saving and reading persistent
 * files on external storage.
 * 
 */
public class FileUtils 
{
	/**
	 * True only for MEDIA_MOUNTED. Read-only media counts as unavailable, so the checks below
	 * refuse even reads in that state.
	 */
	public static boolean isExternalStorageWritable() 
	{
	    String state = Environment.getExternalStorageState();
	    boolean result = false;
		boolean externalStorageAvailable = false;
	    boolean externalStorageWriteable = false;
	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	    {
	        // We can read and write the media
	        externalStorageAvailable = externalStorageWriteable = true;
	    } 
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	        // We can only read the media
	        externalStorageAvailable = true;
	        externalStorageWriteable = false;
	    } 
	    else 
	    {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        externalStorageAvailable = externalStorageWriteable = false;
	    }
	    result = externalStorageAvailable & externalStorageWriteable;
	    return result;
	}

	/**
	 * Writes an array of bytes into a persistent file. If a serious problem occurs or if external storage is not
	 * available, this method returns false. True is returned when the writing operation was successful.
	 *  
	 * @param context
	 * @param bytes Array of bytes to save.
	 * @param path Folder path
	 * @param fileName 
	 * @return boolean Operation result (true = success)
	 */
	public static boolean writeBytes( Context context, byte[] bytes, String path, String fileName )
	{
	    boolean result = false;

	    if( isExternalStorageWritable() ) 
	    {
	        File folder = new File( Environment.getExternalStorageDirectory(), 
				path );

	    	// mkdir creates only the last folder. If a parent is missing, the file cannot be
	    	// opened and the method returns false.
	    	if( !folder.exists() ) 
	        {
	    		folder.mkdir();
	    	}

	        final File file = new File( folder, fileName );

	        // A failure here is only logged; opening the stream below decides the result.
	        if( !file.exists() ) 
	        {
	            try 
	            {
	                file.createNewFile();
	            } catch( IOException e ) 
	            {
	                e.printStackTrace();
	            }
	        }

	        try 
	        {
	            // FileOutputStream truncates an existing file, so old content is replaced. Any
	            // exception is reported only as false.
	            try (final BufferedOutputStream output = new BufferedOutputStream(
	            		new FileOutputStream(file))) {
	            	output.write(bytes);
	            }
	            result = true;
	        } catch( Exception e ) 
	        {
	        }
	    }
	    return result;
	}

	/**
	 * Determines if a file exists in external storage.
	 * 
	 * @param path Folder path of the file
	 * @param fileName Name of the file to check
	 * @return boolean True if the file exists, false otherwise
	 */
	public static boolean fileExists(String path, String fileName)
	{
		// Returns false when storage is not writable, even if the file exists.
		boolean result = false;
	    if( isExternalStorageWritable() ) 
	    {
	        final File folder = new File( Environment.getExternalStorageDirectory(), 
				path );
	        final File file = new File( folder, fileName );
	        if( file.exists() ) result = true;
	    }
	    return result;
	}
	
	/**
	 * Creates an empty file.
	 * 
	 * @param path Folder path
	 * @param fileName Name of the file to create.
	 * @return boolean true if the file was properly created
	 * @throws IOException
	 */
	public static boolean createFile(String path, String fileName) throws IOException 
	{
		boolean result = false;
		// This method does not check storage state; mkdirs creates every missing parent.
		File folder = new File(Environment.getExternalStorageDirectory(),
				path);

		if (!folder.exists()) {
			folder.mkdirs();
		}

		File file = new File(folder, fileName);
		// createNewFile returns false when the file already exists.
		result = file.createNewFile();

		return result;
	}
		
	/**
	 * Copies a file to a new location.
	 * 
	 * @param sourcePath Folder path of the source file
	 * @param sourceFileName Name of the source file
	 * @param targetPath Folder path of the target file
	 * @param targetName Name of the target file
	 * @return boolean true if the files were properly copied
	 * @throws IOException
	 */
	public static boolean copyFile(String sourcePath, String sourceFileName,
			String targetPath, String targetName) throws IOException 
	{
		boolean result = false;
		BufferedInputStream in = null;
		if (isExternalStorageWritable()) 
		{
			final File sourceFolder = new File(Environment
					.getExternalStorageDirectory(), sourcePath);

			final File sourceFile = new File(sourceFolder, sourceFileName);

			if (sourceFile.exists()) 
			{
				final File targetFolder = new File(Environment
						.getExternalStorageDirectory(), targetPath);

				final File targetFile = new File(targetFolder, targetName);

				// The target is created ahead only when its folder was missing; otherwise the
				// output stream creates or truncates it.
				if (!targetFolder.exists()) 
				{
					targetFolder.mkdirs();
					targetFile.createNewFile();
				}

				BufferedOutputStream out = null;
				try 
				{
					in = new BufferedInputStream(new FileInputStream(sourceFile));
					out = new BufferedOutputStream( new FileOutputStream(targetFile));
					// Copies one byte per call; the buffered streams keep each call from reaching
					// the file.
					for( int b = in.read(); b != -1; b = in.read() )
					{
				    	out.write( b );
				    }
				} 
				finally 
				{
					if (in != null) in.close();
					if (out != null) out.close();
				}
				// Reached only when the source exists. A missing source gives false, and I/O
				// errors propagate as IOException.
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reads a file and returns its content.
	 * 
	 * @param context
	 * @param path Folder path
	 * @param fileName Name of the file to read
	 * @return array of bytes the file contains, or null if it could not be read
	 */
	public static byte[] readBytes(Context context, String path, String fileName)
	{
	    byte[] data = null;
	    int b = 0;
		int dataIndex = 0;
		
		if (isExternalStorageWritable())
		{
			final File folder = new File( Environment.getExternalStorageDirectory(), 
					path );

	    	// A missing folder is created even on read; the file inside then does not exist.
	    	if( !folder.exists() ) 
	        {
	    		folder.mkdir();
	    	}

	    	final File file = new File( folder, fileName );
	        // A missing file measures 0 bytes, then the open throws and null is returned. If the
	        // file holds more bytes than measured, the index overflows and null is returned.
	        data =  new byte[(int)file.length()];
			
			try
			{
		        try (final BufferedInputStream input = new BufferedInputStream(
		            new FileInputStream(file))) {

				do
			    {
					b = input.read();
					
					if (b == -1)
					{
						break;
					}

					data[dataIndex++] = (byte)b;
				} while (true);
				
		        }
			}
			catch( Exception e ) 
			{
				data = null;
			}
		}
		return data;
	}

	/**
	 * Performs a xor operation on each byte of 'bytes' with bytes in the 'key'
	 * array. key is used circularly.
	 * 
	 * @param bytes
	 *            Array of bytes to be xorred
	 * @param key
	 * @return
	 */
	public static byte[] xorBytes(byte[] bytes, byte[] key)
	{
		// The output has the same length as the input, and the key repeats: with a 3-byte key,
		// byte 4 uses key[1]. key must be non-empty unless bytes is empty. Applying the same key
		// twice returns the input.
		byte outBytes[] = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			outBytes[i] = (byte)(bytes[i] ^ key[i % key.length]);
		}
		return outBytes;
	}
}
