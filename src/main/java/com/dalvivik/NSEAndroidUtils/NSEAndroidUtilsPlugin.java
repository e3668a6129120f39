package com.dalvivik.NSEAndroidUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NSEAndroidUtilsPlugin extends NSEAndroidUtilsPluginBase
{
	// Copies the PNG image over to a JPG in a public location, then
	// brings up the share dialog.
	public void ShareScreenShot(final String inFilePathInPrivateDir, final String inText, final String inURL)
    {
                // Share Utility
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                
                // The subject is the text and URL added to the share
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, inText + " " + inURL);
                        
                // Create a public location image and get the path to it
                String pathToPublicImage = this.CopyPNGToJPGAtPublicLocation(inFilePathInPrivateDir);
                if (pathToPublicImage == null)
                	return;
                
                Uri imageUri = Uri.fromFile(new File(pathToPublicImage));
                Log.i("NSE", "Going to share public uri: " + imageUri.toString());
                shareIntent.setData(imageUri);
                // Intent.setType clears the data set just above, so the image reaches the
                // receiving app only through EXTRA_STREAM.
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                
                // Title for the select app view
                String title = "Share";
                
                getActivity().startActivity(Intent.createChooser(shareIntent, title));
    } // end of ShareScreenShot
    
    // Copies the image to the public pictures directory so that other apps can read it.
    // Returns null when the image can't be read or written.
    private String CopyPNGToJPGAtPublicLocation(String inPNGFilePath)
    {
    	File pictures = Environment.getExternalStoragePublicDirectory(
    			Environment.DIRECTORY_PICTURES);
    	Log.w("NSE", "CopyImageToPublicLocation: Output Dir is " + pictures.toString());
    	File file = null;
    	try
    	{
    		// Here we copy it over to a JPEG of it
    		file = new File(pictures, "MyMaxAxeSharePic.jpg");

    		Bitmap bMap = BitmapFactory.decodeFile(inPNGFilePath);
    		if (bMap == null)
    			throw new IOException("cannot decode " + inPNGFilePath);
    		OutputStream outs=new FileOutputStream(file);
    		// Quality 70 of 100 keeps the file small; JPEG has no alpha, so PNG transparency is
    		// lost.
    		boolean written = bMap.compress(Bitmap.CompressFormat.JPEG, 70, outs);
    		outs.close();
    		if (!written)
    			throw new IOException("cannot write " + file);
    	}
    	catch (IOException e)
    	{
    		Log.e("NSE", "Error saving image locally: " + e);
    		return null;
    	}

    	Log.w("NSE", "Copied share file " + inPNGFilePath + " to " + file.getAbsolutePath());
    	return file.getAbsolutePath();
    }  // end of CopyPNGToJPGAtPublicLocation()
}
