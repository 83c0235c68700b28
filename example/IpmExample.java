/* Example caller: IpmExample <service name> [ip address ...] */
public class IpmExample
{
    /**
     * One shared instance serves main, type and printCfg, so every call goes through the same
     * object.
     */
    static IpmJava ipm = new IpmJava();

    public static void main(String[] args)
    {
        String[] confIp = new String[ipm.MAX_IP_SUPPORT];
        String defaultIp = ipm.GetDefaultIP();
        ServiceConfigEntry entry = new ServiceConfigEntry();

        System.out.println("GetDefaultIP: " + defaultIp);
        // GetConfIP fills confIp and returns an int used as the subList end, so only that many
        // leading entries are printed.
        System.out.println("GetConfIP: " + java.util.Arrays.asList(confIp).subList(0, ipm.GetConfIP(confIp)));
        entry.serviceName = args[0];
        // Every argument after the service name becomes one address, so a lone service name gives
        // zero entries.
        entry.numIpInfo = (short) (args.length - 1);
        entry.ipCfg = new IpAddressInfo[entry.numIpInfo];
        for (int i = 0; i < entry.numIpInfo; i++)
        {
            IpAddressInfo ip = entry.ipCfg[i] = new IpAddressInfo();
            ip.ipAddrType = (short) type(args[i + 1]);
            ip.IpAddr_str = args[i + 1];
        }
        System.out.println("RegisterApp: " + ipm.RegisterApp(entry));
        printCfg(entry);
        // Reads ipCfg[0], so at least one address argument is required here or the array index
        // throws.
        System.out.println("ChangeIP: " + ipm.ChangeIP(entry.ipCfg[0].IpAddr_str, entry.ipCfg[0].ipAddrType,
                                                       defaultIp, type(defaultIp), args[0], 0));
        printCfg(entry);
        System.out.println("DeRegisterApp: " + ipm.DeRegisterApp(args[0]));
    }

    static int type(String ip)
    {
        // Any colon marks an address as IPv6; null or colon-free strings count as IPv4.
        return ip != null && ip.indexOf(':') >= 0 ? ipm.ADDRTYPE_IPV6 : ipm.ADDRTYPE_IPV4;
    }

    static void printCfg(ServiceConfigEntry entry)
    {
        System.out.println("GetCfgInfo: " + ipm.GetCfgInfo(entry));
        // Prints entry after GetCfgInfo, so values that call writes into entry appear.
        for (int i = 0; i < entry.numIpInfo; i++)
        {
            System.out.println("  " + entry.ipCfg[i].IpAddr_str + " type " + entry.ipCfg[i].ipAddrType);
        }
    }
}
