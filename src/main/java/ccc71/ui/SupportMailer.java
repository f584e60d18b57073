/*
 * Builds a support email. Callers fill the email, subject and body fields and create attachment
 * files through openWriter, writeText and closeWriter. sendEmail then passes everything to a share
 * chooser. Each file path is recorded when it is opened, before the writer is created.
 */
package ccc71.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.storage.StorageUtils;

public class SupportMailer {
	public Context appContext;
	public StringBuilder body = new StringBuilder();
	public String email = null;
	public String subject = null;
	public List<String> attachments = new ArrayList<>();

	public SupportMailer(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Creates any missing parent folders and truncates an existing file. Returns null on failure,
	 * but the path is already listed as an attachment. writeText and closeWriter catch every
	 * exception, so a null writer passed to them fails silently.
	 */
	public BufferedWriter openWriter(String filename) {
		File file = new File(filename);
		File folder = file.getParentFile();
		if (folder.exists() == false || folder.isDirectory() == false) {
			folder.mkdirs();
		}
		attachments.add(file.getAbsolutePath());
		try {
			return new BufferedWriter(new FileWriter(file,false),100);
		}
		catch (Exception e) {
        }
		return null;
	}

	/**
	 * Attachments are turned into URIs by StorageUtils; a path that fails conversion is skipped.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context is the application context, not an
	 * activity. The read grant lets the chosen mail app open the attached URIs.
	 */
	public void sendEmail(String title) {
		Context context = appContext;
		Intent intent = null;
		intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType ("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
	    if (attachments != null && attachments.size() != 0) {
	    	ArrayList<Uri> uris = new ArrayList<>();
	    	for(String path : attachments) {
		    	try {
					Uri uri = StorageUtils.getFileUri(context,new File(path));
	    			uris.add(uri);
	    		} catch (Exception e) {
	    		}
	    	}
	   		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	    }
	    try {
   			Intent chooser = Intent.createChooser(intent, title);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       		chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	context.startActivity(chooser);
   		}
   		catch (Exception e) {
   			Log.e("3c.ui.utils", "Failed to send support request email", e);
	    }
	}

	public void closeWriter(BufferedWriter writer) {
		try {
			writer.close();
		}
		catch (Exception e) {
		}
	}

	public void writeText(BufferedWriter writer, String text) {
		try {
			writer.write(text);
		} catch (Exception e) {
		}
	}
}
