package com.pelrevex.CcUtils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Helper class to load resources inside the APK.
 * 
 */
class InternalResourceLoader {
	/**
	 * Size unit for the read buffer; the buffer is eight times this.
	 */
	private static final int ANDROID_API_DEFAULT_BUFFER_SIZE = 16384;
	/// Buffer used for the entire resource reading and loading.
    public static final byte[] buffer = new byte[ANDROID_API_DEFAULT_BUFFER_SIZE * 8];
    /// Singleton instance.
    public static final InternalResourceLoader Instance = new InternalResourceLoader();
    /// Stores the stream currently being read.
    public InputStream stream;
    
    /**
     * Default constructor.
     */
    public InternalResourceLoader() {
    }
    
    /**
     * Open a file and associate it with the stream for it to be read.
     * @param path File to open.
     * @return boolean If the file was opened or not.
     */
    public boolean open(String path) {
    	boolean ret = true;
    	try {
    		// A path starting with '/' is read from disk; anything else is treated as an asset
    		// name. An empty path throws and is caught as a failure.
    		if (path.charAt(0) == '/')
    		{
    			// Absolute on-disk path: check if readable and load!
	    		File f = new File(path);
	    		// An unreadable file fails early without throwing.
	    		if (!f.canRead())
	    		{
	    			if(!CcUtils.isReleaseBuild)
	    				Log.w("CcUtils InternalResourceLoader","Cannot open '"+path+"'.");
	    			ret = false;
	    			return ret;
	    		}
    			stream = new FileInputStream(f);
    		}
    		else
    		{
    			stream = CcUtils.context.getAssets().open(path);
    		}
    	    if(!CcUtils.isReleaseBuild && stream == null)
                Log.w("CcUtils InternalResourceLoader","Cannot open '"+path+"'.");    	    
    	    
    	    ret = (stream!=null);
    	}
    	catch (Exception e) {
			if(!CcUtils.isReleaseBuild)
				Log.w("CcUtils InternalResourceLoader","Cannot open '"+path+"'.");
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * Execute a read action and get the data.
     * @return byte[] Data read from opened stream.
     */
    public byte[] read() {
    	byte[] ret = null;
    	try {
	        // One call reads at most 131072 bytes (16384 x 8); callers have to loop until null to
	        // get the whole stream.
	        int length = stream.read(buffer);
	        if (length == -1)
	        {
	        	stream.close();
	        	return null;
	        }
	        else if (length == buffer.length)
	        	return buffer;
	        else
	        {
	        	ret = new byte[length];
	        	for (int i = 0; i < length; ++i)
	        	{
	        		ret[i] = buffer[i];
	        	}
	        }
    	}
    	catch(Exception e) {
    		// Read errors assert and return null, the same value used for end of stream.
    		Log.w("CcUtils Assert","Exception: "+e.getMessage());
            CcUtils.Assert(false);
    	}
    	return ret;
    }
}
