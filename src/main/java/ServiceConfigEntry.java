public class ServiceConfigEntry
{
    public int version;
    public String serviceName;
    public String serviceDes;

    //total number of ip address cfg info for this service
    public short             numIpInfo;
    /**
     * Must hold at least numIpInfo non-null entries. RegisterApp reads up to 16.
     */
    public IpAddressInfo[]   ipCfg;

    public short             cfgStatus;
}
