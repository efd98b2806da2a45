/*
 * Loads key/value resources from a properties file named by the ResourceFile system property and
 * serves lookups that fall back to the key itself. The single instance is created on the first
 * getInstance call, so the file is read once and later changes to the property are not seen.
 */
package com.zentezo.res;

import com.zentezo.log.LogManager;
import com.zentezo.util.ToolException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

@Deprecated
public class ResourceManager {
    protected static ResourceManager instance = null;
    protected Properties props;
    
    public static final String PROP_RES_FILE_NAME = "ResourceFile";
    
    /* construction function */
    protected ResourceManager() throws ToolException{
        String resFileName = null;
        FileInputStream fr = null;
        
    	props = new Properties();
    	
    	try {
    		/**
    		 * Get resource file name from system property.
    		 */
    		resFileName = System.getProperty(PROP_RES_FILE_NAME,"").trim();
    		if(resFileName.length() != 0) {
    			fr = new FileInputStream(resFileName);
    			props.load(fr);
    		}
    	}
    	catch(FileNotFoundException fnfe) {
    		throw new ToolException("Can't find the resource file: " + resFileName);
    	}
        catch(IOException ie) {
            throw new ToolException("Loads resource from resource file error: " + ie.getMessage());
        }
    	finally {
    		if(fr != null) {
    			try {
    				fr.close();
    			}
    			catch(IOException ie) {
    				// A failure to close the file is only logged, so the properties already loaded
    				// are kept.
    				LogManager.getInstance().getLogger().warning(
    						"Error to close resource file");
    			}
    		}
    	}
    }
    
    /* Singleton */
    public static ResourceManager getInstance() throws ToolException{
        if(instance == null) {
            instance = new ResourceManager();
        }
        
        return instance;
    }
    
    /**
     * Find the value of given Resource name. If can't find it, the Resource name will be returned.
     */
    public String getResource(String resName) {
		String sval = props.getProperty(resName);
		// Example: with no key "title" in the file, getResource("title") returns "title".
		return ((sval == null) ? resName : sval);
	}
}
