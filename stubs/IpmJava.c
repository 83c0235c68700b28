/*
 * Stand-in for the native IP manager library that IpmJava loads as "IpmJava".
 * It answers IpmJava's native calls from this machine's routing table and interfaces.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <net/route.h>
#include <arpa/inet.h>

/* Writes the text of a's address into buf; 0 where it is neither IPv4 nor IPv6 */
static int addr_text(struct ifaddrs *a, char *buf)
{
    struct sockaddr *sa = a->ifa_addr;
    if (sa && sa->sa_family == AF_INET)
        return inet_ntop(AF_INET, &((struct sockaddr_in *)sa)->sin_addr, buf, INET6_ADDRSTRLEN) != NULL;
    if (sa && sa->sa_family == AF_INET6)
        return inet_ntop(AF_INET6, &((struct sockaddr_in6 *)sa)->sin6_addr, buf, INET6_ADDRSTRLEN) != NULL;
    return 0;
}

/* Finds the interface of the default route of family f in the kernel's routing table */
static int default_iface(int f, char *ifname)
{
    char line[256], dst[40];
    unsigned d, len, flags;
    int found = 0;
    FILE *fp = fopen(f == AF_INET ? "/proc/net/route" : "/proc/net/ipv6_route", "r");
    if (fp == NULL)
        return 0;
    while (!found && fgets(line, sizeof line, fp))
    {
        if (f == AF_INET)
            found = sscanf(line, "%15s %x %*x %x", ifname, &d, &flags) == 3 && d == 0;
        else
            found = sscanf(line, "%39s %x %*s %*s %*s %*s %*s %*s %x %15s", dst, &len, &flags, ifname) == 4
                    && len == 0 && strspn(dst, "0") == 32;
        found = found && (flags & RTF_UP);
    }
    fclose(fp);
    return found;
}

JNIEXPORT jstring JNICALL Java_IpmJava_GetDefaultIP(JNIEnv *env, jobject self)
{
    int fam[] = { AF_INET, AF_INET6 }, i = 0;
    char ifname[IFNAMSIZ], buf[INET6_ADDRSTRLEN];
    struct ifaddrs *all, *a;
    jstring ip = NULL;
    while (i < 2 && !default_iface(fam[i], ifname))
        i++;
    if (i == 2 || getifaddrs(&all) != 0)
        return NULL;
    for (a = all; a && ip == NULL; a = a->ifa_next)
        if (!strcmp(a->ifa_name, ifname) && a->ifa_addr && a->ifa_addr->sa_family == fam[i] && addr_text(a, buf))
            ip = (*env)->NewStringUTF(env, buf);
    freeifaddrs(all);
    return ip;
}

JNIEXPORT jint JNICALL Java_IpmJava_GetConfIP(JNIEnv *env, jobject self, jobjectArray incomelist)
{
    char buf[INET6_ADDRSTRLEN];
    struct ifaddrs *all, *a;
    jint n = 0, max = (*env)->GetArrayLength(env, incomelist);
    if (getifaddrs(&all) != 0)
        return 0;
    for (a = all; a && n < max; a = a->ifa_next)
        if (addr_text(a, buf))
            (*env)->SetObjectArrayElement(env, incomelist, n++, (*env)->NewStringUTF(env, buf));
    freeifaddrs(all);
    return n;
}
