/*
 * Checks IpmJava against the machine's real network interfaces and against its per-service address
 * registry. machineAddresses gives the reference set of interface addresses, and service builds
 * entries whose fields follow the index, so read-backs can be compared with fields. Every registry
 * call is expected to return 0 when it succeeds and -1 when it is refused.
 */
import static org.junit.Assert.*;

import java.net.*;
import java.util.*;
import org.junit.Test;

public class IpmJavaTest
{
    IpmJava ipm = new IpmJava();

    /**
     * Gathers every address on every interface into a set, so a comparison ignores order and
     * duplicates.
     */
    static Set<InetAddress> machineAddresses() throws Exception
    {
        Set<InetAddress> all = new HashSet<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            all.addAll(Collections.list(ni.getInetAddresses()));
        }
        return all;
    }

    static ServiceConfigEntry service(String name, int count)
    {
        ServiceConfigEntry e = new ServiceConfigEntry();
        e.serviceName = name;
        e.numIpInfo = (short) count;
        e.ipCfg = new IpAddressInfo[count];
        for (int i = 0; i < count; i++)
        {
            IpAddressInfo a = e.ipCfg[i] = new IpAddressInfo();
            a.ipAddrType = 2;
            a.ipAddrCategory = (short) i;
            a.protocol = (short) (i + 6);
            a.portNum = (short) (8000 + i);
            a.cfgStatus = (short) (i % 2);
            a.IpAddr_str = "127.0.0." + (10 + i);
        }
        return e;
    }

    /**
     * Leaves out IpAddr_num, which the round-trip test checks separately.
     */
    static Object[] fields(IpAddressInfo a)
    {
        return new Object[] { a.ipAddrType, a.ipAddrCategory, a.protocol, a.portNum, a.cfgStatus, a.IpAddr_str };
    }

    @Test
    public void defaultIpIsHeldByAnInterface() throws Exception
    {
        String ip = ipm.GetDefaultIP();
        assertNotNull(ip);
        assertTrue(ip, machineAddresses().contains(InetAddress.getByName(ip)));
    }

    @Test
    public void confIpListsTheMachineAddresses() throws Exception
    {
        String[] list = new String[64];
        Set<InetAddress> got = new HashSet<>();
        int n = ipm.GetConfIP(list);
        for (int i = 0; i < n; i++)
        {
            // Parsing each string back into an InetAddress lets different textual forms of one
            // address compare equal.
            got.add(InetAddress.getByName(list[i]));
        }
        assertEquals(machineAddresses(), got);

        String[] one = new String[1];
        // With one slot, GetConfIP reports 1, so the count it returns is limited by the array
        // length.
        assertEquals(1, ipm.GetConfIP(one));
        assertNotNull(one[0]);
    }

    @Test
    public void registerReadChangeDeregister()
    {
        ServiceConfigEntry e = service("web", 6), got = service("web", 0);
        assertEquals(0, ipm.RegisterApp(e));
        assertEquals(0, ipm.GetCfgInfo(got));
        assertEquals(6, got.numIpInfo);
        for (int i = 0; i < 6; i++)
        {
            assertArrayEquals(fields(e.ipCfg[i]), fields(got.ipCfg[i]));
            assertEquals(0x7F00000AL + i, got.ipCfg[i].IpAddr_num);
        }

        assertEquals(0, ipm.ChangeIP("127.0.0.11", 2, "::2", 3, "web", 0));
        assertEquals(0, ipm.GetCfgInfo(got));
        assertEquals("::2", got.ipCfg[1].IpAddr_str);
        assertEquals(3, got.ipCfg[1].ipAddrType);

        assertEquals(0, ipm.DeRegisterApp("web"));
        assertEquals(-1, ipm.GetCfgInfo(got));
    }

    @Test
    public void refusedCallsAndTheSixteenAddressCap()
    {
        ServiceConfigEntry got = service("refused", 0);
        assertEquals(-1, ipm.RegisterApp(service(null, 1)));
        assertEquals(-1, ipm.GetCfgInfo(service(null, 0)));
        assertEquals(-1, ipm.DeRegisterApp(null));
        assertEquals(-1, ipm.ChangeIP(null, 2, "::9", 2, "refused", 0));
        // This entry has zero addresses, and registering it is refused.
        assertEquals(-1, ipm.RegisterApp(got));

        assertEquals(0, ipm.RegisterApp(service("refused", 20)));
        assertEquals(0, ipm.GetCfgInfo(got));
        assertEquals(16, got.numIpInfo);
        assertEquals("127.0.0.25", got.ipCfg[15].IpAddr_str);
        assertEquals(-1, ipm.ChangeIP("127.0.0.26", 2, "::9", 2, "refused", 0));
        // The address is stored, but the type given here (3) differs from the stored type (2), so
        // the change is refused.
        assertEquals(-1, ipm.ChangeIP("127.0.0.10", 3, "::9", 2, "refused", 0));
        assertEquals(-1, ipm.DeRegisterApp("never"));
    }
}
