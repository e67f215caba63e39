package com.dalrolor.android.callreminder.model;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.dalrolor.android.callreminder.exception.CRInvalidArgumentEception;
import com.dalrolor.android.callreminder.utils.CRConstants;

import java.util.List;

public class Helper
{
    
    private static final String TAG = "Helper";
    
    /**
     * False if either number is null; otherwise the numbers are compared through PhoneNumberUtils
     * as phone numbers, not as plain strings.
     */
    public static boolean isPhoneIncluded(String number1, String number2)
    {
        
        boolean returnValue = false;
        if ((number1 != null) && (number2 != null))
        {
            returnValue = PhoneNumberUtils.compare(number1, number2);
            
        }
        
        return returnValue;
    }
    
    
    
    
    /////
    //  Concanate a List of String elements into a single reminder.
    //      
    //  Adds at the beginning of each new message a small "bullet" symbol
    //  with a return key after it.
    ///// 
    public static String mergeMessages(List<String> remindersList) throws CRInvalidArgumentEception
    {
        // An empty list throws, but a list of only blank strings returns an empty string.
        if ((remindersList == null) || (remindersList.size() == 0))
        {
            throw new CRInvalidArgumentEception("Helper.mergeMessages: the list of " +
                                    "messages to be concatenated into a single reminder is null or has no strings");
            
        }
        
        
        // Return the merged string here
        String mergedMessages = "";
        
        // Example: ["buy milk", "  ", " pay rent "] gives "• buy milk\n• pay rent".
        for (String string : remindersList)
        {
            // trim the string
            string = string.trim();
            
            // if the message is not an empty string then 
            // merge it with the others in the list
            if (string.equals("") == false)
            {
                // the message to be appended to the main text
                String appendMessage = "\u2022 " + string + "\n";
                mergedMessages += appendMessage;
                
            }
        }        
        
        
        // drop the trailing newline
        return mergedMessages.trim();
    } 
    
    
    /**
     * True when stringTwo occurs anywhere in stringOne, ignoring case; e.g. ("Main Office", "off")
     * is true. Null or empty arguments give false.
     */
    public static boolean containsIgnoreCase(String stringOne, String stringTwo)
    {
        boolean result = false;
        if ( (stringOne == null) || (stringTwo == null) ||
             (stringOne.length() == 0) || (stringTwo.length() == 0))
        {
            result = false;
        }
        else
        {
            if (stringOne.toLowerCase().indexOf(stringTwo.toLowerCase()) != -1)
                result = true;
        }

        return result;
    }

    
    
    /**
     * Removes leading whitespace only; e.g. "  ab " becomes "ab ". aString must not be null.
     */
    public static String trimLeft(String aString)
    {
        return aString.replaceFirst("^\\s*", "");
    }    
    
    /**
     * Removes trailing whitespace only; e.g. " ab  " becomes " ab".
     */
    public static String trimRight(String aString)
    {
        return aString.replaceFirst("\\s*$", "");
    }
    
    
    
    
    /////
    // Get the android version on which this app is running
    ////
    public static String getAndroidVersion()
    {
        // Returns e.g. "ANDROID_2.2" on FROYO; unlisted levels give "ANDROID_API " followed by the
        // level number.
        int vers = Build.VERSION.SDK_INT;
        String version="";
        
        switch (vers)
        {
            // v 1.0
            case    Build.VERSION_CODES.BASE:
                version = "1.0";
                break;
                
                // v 1.1
            case    Build.VERSION_CODES.BASE_1_1:
                version = "1.1";
                break;
                // v 1.5
            case    Build.VERSION_CODES.CUPCAKE:
                version = "1.5";
                break;
                
                // v 1.6
            case    Build.VERSION_CODES.DONUT:
                version = "1.6";
                break;
                
                // v 2.0
            case    Build.VERSION_CODES.ECLAIR:
                version = "2.0";
                break;
                
                // v 2.0.1
            case    Build.VERSION_CODES.ECLAIR_0_1:
                version = "2.0.1";
                break;
                
                // v 2.1
            case    Build.VERSION_CODES.ECLAIR_MR1:
                version = "2.1";
                break;
                
                // v 2.2
            case    Build.VERSION_CODES.FROYO:
                version = "2.2";
                break;
                
                // v 2.3.1
            case    Build.VERSION_CODES.GINGERBREAD:
                version = "2.3.1";
                break;
                
                // v 2.3.3
            case    Build.VERSION_CODES.GINGERBREAD_MR1:
                version = "2.3.3";
                break;
                
                default:
                version ="API " + Integer.toString(vers);
         
        }
        
        return "ANDROID_"+version;
    }
    
    
    ///
    //  Get the name of the device on which this app runs
    ///
    public static String getDeviceName()
    {
        return Build.MODEL;
    }
    
    
    /**
     * Example: stores A, B, C give "A,B & C"; one store gives just its name, none gives "". With
     * multiLine every name ends with a newline, e.g. "A,\nB & \nC\n".
     */
    public static String createTextForAlert(List<Store> stores, boolean multiLine)
    {
        String message  = "";
        
        for (int i=0; i < stores.size(); i++)
        {
            Store s = stores.get(i);
            message  += s.getName();
            
            // if it is not the last but one element
            // if the i index is smaller than the last index
            // then add a comma between the store names
            if ( i <= (stores.size() - 3 ) )
            {
                message  += ","; 
            }
                
            
            // if the string has more than one element
            if (i == (stores.size() - 2) )
            {
                // " & " goes only after the second-to-last name.
                message  += " & "; 
            }
            
            if (multiLine)
            {
                message += "\n";
            }
            
        }
        return message;
    }

    ////
    // convert a duration in milis to minutes, as a string
    ///
    public static String getMinutes(long milis)
    {
        // Integer division truncates: 150000 ms gives "2 min" and 59999 gives "0 min".
        return Long.toString(milis/CRConstants.ONE_MINUTE).concat(" min");
    }   
    
}
