import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class IpmJavaTest
{
    IpmJava ipm = new IpmJava();

    static Set<InetAddress> machineAddresses() throws Exception
    {
        Set<InetAddress> all = new HashSet<InetAddress>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            all.addAll(Collections.list(ni.getInetAddresses()));
        }
        return all;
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
        Set<InetAddress> got = new HashSet<InetAddress>();
        int n = ipm.GetConfIP(list);
        for (int i = 0; i < n; i++)
        {
            got.add(InetAddress.getByName(list[i]));
        }
        assertEquals(machineAddresses(), got);

        String[] one = new String[1];
        assertEquals(1, ipm.GetConfIP(one));
        assertNotNull(one[0]);
    }
}
