/*
 * Value object for a named store with an address and a platform, compared field by field.
 * Helper.createTextForAlert reads the names to build alert text.
 */
package com.dalrolor.android.callreminder.model;

public class Store
{
    private String name;
    private String address;
    private String platform;
    
    
    public Store ( String  platform, String name, String address)
    {
        // fields stay unset if any argument is missing
        if ( ( name != null) &&
             (  address != null) &&
             (  platform != null))
        {
            this.name      = name;
            this.address   = address;
            this.platform  = platform;
        }
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getAddress()
    {
        return address;
    }
    
    
    public String toString()
    {
        // Formats as platform;name ; address, for example "web;Shop ; Main St". All three fields
        // must be non-null.
        return platform.concat(";").concat(name).concat(" ; ").concat(address);
    }
    
    
    public String getPlatform()
    {
        return platform;
    }
    
    
    public boolean equals(Object obj)
    {
        if (obj instanceof Store)
        {
            Store aStore = (Store)obj;
            // Compares all three fields exactly, and compareTo is called on this object's own
            // fields, so they must be non-null.
            if ((name.compareTo(aStore.getName()) == 0 ) && 
                (address.compareTo(aStore.getAddress()) == 0) && 
                (platform.compareTo(aStore.getPlatform()) == 0))
            {
                return true; 
            }
        }
        
        return false;
    }
    
    
}
