public class IpmJava
{


    /**
     * Size of every address array handed to the native handlers; RegisterApp passes on at most
     * this many entries.
     */
    int MAX_IP_SUPPORT  = 16;
    int ADDRTYPE_DNS    = 1;
    int ADDRTYPE_IPV4   = 2;
    int ADDRTYPE_IPV6   = 3;

    public IpmJava()
    {
    }



/*
 * Function Name:GetDefaultIP
 * Input: 
 * Output: IP Address of the default IP to be used
 * Return: IPADDRESS:IPV4/IPV6
 * Description: This function fetches the IP address of the 
 * interface which has default route configured
 */

    public native String GetDefaultIP();




/*
 * Function Name: GetConfIP
 * Input: array of string type
 * Output: Array of configured IP addresses
 * Return Type: integer
 * Description:This function is used by JAVA application to fetch the
 * configured IP addresses into the supplied array of strings.
 */

    public native int GetConfIP(String [] ipList);




    static { System.loadLibrary("IpmJava"); }


/*
 * Function     GetCfgInfo
 * @param   serviceConfigInfo - is of the type ServiceConfigEntry
 *                              and contains the service name for which the
 *                              the details are requested
 * @Description: This function fills the ipCfg of the ServiceConfigEntry 
 * for a specified service name. 
 * @return  result of the native handler on success  
 * On failure,LHT_OSI_FAILURE (-1)
 */


    public int GetCfgInfo(ServiceConfigEntry serviceConfigInfo)
    {
        IpAddressInfo[] ipAddCfg = new IpAddressInfo[MAX_IP_SUPPORT];
        int returninfo ;
        int iLoop = 0;

        if(serviceConfigInfo.serviceName == null)
        {
            //Need to add log here
            return -1;
        }

        for (iLoop=0; iLoop < MAX_IP_SUPPORT; iLoop++)
        {
            ipAddCfg[iLoop] = new IpAddressInfo();
        }
        returninfo = GetCfgInfoHandler(serviceConfigInfo,ipAddCfg); 
        // ipCfg is replaced by the new array whatever the handler returns, so a failed call still
        // overwrites the previous ipCfg.
        serviceConfigInfo.ipCfg = ipAddCfg;
        return returninfo;
    }
    native int GetCfgInfoHandler(ServiceConfigEntry serviceConfigInfo, 
                                 IpAddressInfo[]    ipAdd);




/*
 * Function     RegisterApp
 * @param   serviceConfigInfo - is the type ServiceConfigEntry which 
 *                              contains the service name and list 
 *                              of ip addresses for which configuration is 
 *                              desired.          
 * @Description: Copies the ip address configuration of the service and
 *               registers it through the native handler.
 * @return  0 on success
 *          -1 on failure
 */




    public int RegisterApp( ServiceConfigEntry  serviceConfigInfo)
    {
        IpAddressInfo[] ipAddCfg = new IpAddressInfo[MAX_IP_SUPPORT];
        int i =0;


        if(serviceConfigInfo.serviceName == null)
        {
            //Need to add log here
            return -1;
        }
 
        if(serviceConfigInfo.numIpInfo <= 0 )
        {
            //Need to add log here
            return -1;
        }

        // The count is capped at MAX_IP_SUPPORT, so entries past the sixteenth are never
        // registered.
        for (i=0; i < serviceConfigInfo.numIpInfo && i < MAX_IP_SUPPORT; i++)
        {
            ipAddCfg[i] = new IpAddressInfo();
        }


        // Reads ipCfg by index, so ipCfg must be non-null and hold at least min(numIpInfo, 16)
        // non-null entries, or this throws. Strings are shared, not copied, which is sound because
        // Java strings are immutable.
        for (i=0; i < serviceConfigInfo.numIpInfo && i < MAX_IP_SUPPORT; i++)
        {
            ipAddCfg[i].ipAddrType = serviceConfigInfo.ipCfg[i].ipAddrType;
            ipAddCfg[i].ipAddrCategory = serviceConfigInfo.ipCfg[i].ipAddrCategory;
            ipAddCfg[i].protocol = serviceConfigInfo.ipCfg[i].protocol;
            ipAddCfg[i].portNum = serviceConfigInfo.ipCfg[i].portNum;
            ipAddCfg[i].cfgStatus = serviceConfigInfo.ipCfg[i].cfgStatus;
            ipAddCfg[i].IpAddr_str = serviceConfigInfo.ipCfg[i].IpAddr_str;
        }
         
         // Any nonzero handler result, positive or negative, is reported as -1, so the handler's
         // own code is lost.
         if(RegisterAppHandler(serviceConfigInfo, ipAddCfg) == 0)
         {
            return 0;
         }
         else
         {
            return -1;
         }
    }
    native int RegisterAppHandler(ServiceConfigEntry  serviceConfigInfo, 
                                  IpAddressInfo[]     ipAddCfg);





/*
 * Function     DeRegisterApp
 * @param   serviceName - is string type  
 *
 * @Description: Deregisters the specified service through the native handler
 * @return  0 on success
 *          -1 on failure
 */
    public int DeRegisterApp( String serviceName)
    {
        if(serviceName ==  null)
        {
            //Need to add log here
            return -1;
        }
        
        // Nonzero handler results collapse to -1, just as in RegisterApp.
        if(DeRegisterAppHandler(serviceName) == 0)
        {
            return 0;
        }
        else
        {
            return -1;
        }
    }
    native int DeRegisterAppHandler(String serviceName);




/*
 * Function Name:ChangeIP
 * Input: oldIp and its type, newIP and its type and the service Name
 * Return Type: integer 
 * Description: This function is called by the JAVA application to report
 * an IP address change through the native handler.
 */

    public int ChangeIP(String oldIp, int oldIpType,
                        String newIP, int newIpType , 
                        String service_Name, int registeringApp)
    {
        // Only the three strings are checked. The type codes and registeringApp reach the native
        // handler as given.
        if ((oldIp == null) || ( newIP == null) || 
            (service_Name == null))
        {
            //To Be added logging here 
            return -1;
        }

        // For example, a handler result of 5 or -3 both come back as -1.
        if (ConfigChangeHandler(oldIp, oldIpType, newIP, newIpType, 
                                service_Name, registeringApp) == 0)
        {
            return 0;
        }
        else
        {
            return -1;
        }
    }
    native int ConfigChangeHandler(String oldIp, int oldIpType,
                                   String newIP, int newIpType, 
                                   String service_Name, int registeringApp);

}
