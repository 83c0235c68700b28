/**
 * Mutable holder for one IP address entry, copied field by field.
 */
public class IpAddressInfo
{

    public short  ipAddrType;
    public short  ipAddrCategory;
    public short  protocol;
    /**
     * Not copied when RegisterApp builds its array.
     */
    public long   IpAddr_num;
    public String IpAddr_str;
    public short  portNum;
    public short  cfgStatus;
    
}
