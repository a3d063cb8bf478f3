/*
 * Static helpers that overwrite, append to, read and delete text files in the app's private files
 * directory, resolved by name through the Context. writeToFile also asks the user, once a write
 * succeeds, whether to continue, and runs the caller's block only then. I/O failures are logged
 * and swallowed rather than thrown.
 */
package com.drabelia.android.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileManager {
	 
	    public static void writeToFile(String fileName, String data, Context context, Runnable deleteBlock) {
	        try {
	            // MODE_PRIVATE replaces any existing content of the file; addToFile uses
	            // MODE_APPEND to grow it instead.
	            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
	            try {
	                outputStreamWriter.write(data);
	            } finally {
	                outputStreamWriter.close();
	            }

	            // The dialog is reached only after a completed write; a thrown
	            // FileNotFoundException or IOException skips it, so deleteBlock never runs after a
	            // failed write.
	            new AlertDialog.Builder(context)
	                    .setMessage(R.string.export_description)
	                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // deleteBlock is run here without a null check, so callers must
	                            // pass one.
	                            deleteBlock.run();
	                        }
	                    })
	                    .setNegativeButton(R.string.btn_dismiss, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.cancel();
	                        }
	                    })
	                    .show();

	        }
	        catch (FileNotFoundException e) {
	            VWLog.e("TAG", "File not found");
	        }
	        catch (IOException e) {
	            VWLog.e("TAG", "File write failed");
	        }
	    }

	public static void addToFile(String fileName, String string, Context context) {
		try {
			// MODE_APPEND creates the file if absent and adds the text after the existing content,
			// with no separator inserted.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_APPEND));
			try {
				outputStreamWriter.append(string);
			} finally {
				outputStreamWriter.close();
			}
		}
		catch (FileNotFoundException e) {
			VWLog.e("TAG", "File not found");
		}
		catch (IOException e) {
			VWLog.e("TAG", "File add failed");
		}
	}

	    /**
	     * Line breaks are lost because readLine strips terminators and the lines are appended back
	     * to back: a file holding "a\nb" yields "ab". A missing or unreadable file yields an empty
	     * string.
	     */
	    public static String readFromFile(String fileName, Context context) {
		    
		    String ret = "";
		    
		    try {
		        InputStream inputStream = context.openFileInput(fileName);

		        if ( inputStream != null ) {
		            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		            String receiveString = "";
		            StringBuilder stringBuilder = new StringBuilder();

		            try {
		                while ( (receiveString = bufferedReader.readLine()) != null ) {
		                    stringBuilder.append(receiveString);
		                }
		            } finally {
		                inputStream.close();
		                bufferedReader.close();
		            }
		            ret = stringBuilder.toString();
		        }
		    }
		    catch (FileNotFoundException e) {
		        VWLog.e("TAG", "File not found");
		    } catch (IOException e) {
		        VWLog.e("TAG", "File read failed");
		    }

		    return ret;
	}

	public static boolean deleteFile(String fileName, Context context) {
		// getFilesDir is the directory openFileOutput writes to, so this removes files written
		// above; it returns false when nothing was deleted.
		File file = context.getFilesDir();
		File db = new File(file, fileName);
		return db.delete();
	}
}
