/*
 * Stand-in for the native IP manager library that IpmJava loads as "IpmJava".
 * It reads this machine's routing table and interfaces, and keeps registered services in a table.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <ifaddrs.h>
#include <net/route.h>
#include <arpa/inet.h>

#define MAX_IP 16
#define NAME_LEN 256
#define STRING "Ljava/lang/String;"

static const char *short_fields[] = { "ipAddrType", "ipAddrCategory", "protocol", "portNum", "cfgStatus" };

/* A registered service; v holds the short_fields of each address, v[0] its type */
typedef struct
{
    int used, n;
    char name[NAME_LEN];
    struct { jshort v[5]; char ip[INET6_ADDRSTRLEN]; } ip[MAX_IP];
} service;
static service services[64];

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

/* Copies Java string s into buf; a null string becomes "" */
static void c_string(JNIEnv *env, jstring s, char *buf, int size)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    snprintf(buf, size, "%s", c);
    if (s)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

/* The registered service named s; with add, else a free slot that takes the name */
static service *find_service(JNIEnv *env, jstring s, int add)
{
    char name[NAME_LEN];
    service *sv, *free = NULL;
    c_string(env, s, name, NAME_LEN);
    for (sv = services; sv < services + 64; sv++)
        if (sv->used && !strcmp(sv->name, name))
            return sv;
        else if (!sv->used && free == NULL)
            free = sv;
    if (!add || free == NULL)
        return NULL;
    strcpy(free->name, name);
    free->used = 1;
    return free;
}

/* Writes a's address into buf as text; returns its family, 0 where not IPv4 or IPv6 */
static int addr_text(struct ifaddrs *a, char *buf)
{
    struct sockaddr *sa = a->ifa_addr;
    if (sa && sa->sa_family == AF_INET)
        inet_ntop(AF_INET, &((struct sockaddr_in *)sa)->sin_addr, buf, INET6_ADDRSTRLEN);
    else if (sa && sa->sa_family == AF_INET6)
        inet_ntop(AF_INET6, &((struct sockaddr_in6 *)sa)->sin6_addr, buf, INET6_ADDRSTRLEN);
    else
        return 0;
    return sa->sa_family;
}

/* Reads the interface of family f's default route from the kernel's routing table */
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
    char ifname[16], buf[INET6_ADDRSTRLEN];
    int f = default_iface(AF_INET, ifname) ? AF_INET : default_iface(AF_INET6, ifname) ? AF_INET6 : 0;
    struct ifaddrs *all, *a;
    jstring ip = NULL;
    if (f == 0 || getifaddrs(&all) != 0)
        return NULL;
    for (a = all; a && ip == NULL; a = a->ifa_next)
        if (!strcmp(a->ifa_name, ifname) && addr_text(a, buf) == f)
            ip = (*env)->NewStringUTF(env, buf);
    freeifaddrs(all);
    return ip;
}

JNIEXPORT jint JNICALL Java_IpmJava_GetConfIP(JNIEnv *env, jobject self, jobjectArray ipList)
{
    char buf[INET6_ADDRSTRLEN];
    struct ifaddrs *all, *a;
    jint n = 0, max = (*env)->GetArrayLength(env, ipList);
    if (getifaddrs(&all) != 0)
        return 0;
    for (a = all; a && n < max; a = a->ifa_next)
        if (addr_text(a, buf))
            (*env)->SetObjectArrayElement(env, ipList, n++, (*env)->NewStringUTF(env, buf));
    freeifaddrs(all);
    return n;
}

JNIEXPORT jint JNICALL Java_IpmJava_RegisterAppHandler(JNIEnv *env, jobject self, jobject entry, jobjectArray ipAddCfg)
{
    service *sv = find_service(env, (*env)->GetObjectField(env, entry, field(env, entry, "serviceName", STRING)), 1);
    int i, k;
    if (sv == NULL)
        return 1;
    for (sv->n = i = 0; i < MAX_IP; i++)
    {
        jobject a = (*env)->GetObjectArrayElement(env, ipAddCfg, i);
        if (a == NULL)
            continue;
        for (k = 0; k < 5; k++)
            sv->ip[sv->n].v[k] = (*env)->GetShortField(env, a, field(env, a, short_fields[k], "S"));
        c_string(env, (*env)->GetObjectField(env, a, field(env, a, "IpAddr_str", STRING)), sv->ip[sv->n++].ip, INET6_ADDRSTRLEN);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_IpmJava_GetCfgInfoHandler(JNIEnv *env, jobject self, jobject entry, jobjectArray ipAdd)
{
    service *sv = find_service(env, (*env)->GetObjectField(env, entry, field(env, entry, "serviceName", STRING)), 0);
    struct in_addr v4;
    int i, k;
    if (sv == NULL)
        return -1;
    (*env)->SetShortField(env, entry, field(env, entry, "numIpInfo", "S"), sv->n);
    for (i = 0; i < sv->n; i++)
    {
        jobject a = (*env)->GetObjectArrayElement(env, ipAdd, i);
        if (a == NULL)
            return -1;
        for (k = 0; k < 5; k++)
            (*env)->SetShortField(env, a, field(env, a, short_fields[k], "S"), sv->ip[i].v[k]);
        (*env)->SetObjectField(env, a, field(env, a, "IpAddr_str", STRING), (*env)->NewStringUTF(env, sv->ip[i].ip));
        (*env)->SetLongField(env, a, field(env, a, "IpAddr_num", "J"),
                             inet_pton(AF_INET, sv->ip[i].ip, &v4) == 1 ? ntohl(v4.s_addr) : 0);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_IpmJava_ConfigChangeHandler(JNIEnv *env, jobject self, jstring oldIp, jint oldIpType,
        jstring newIP, jint newIpType, jstring service_Name, jint registeringApp)
{
    service *sv = find_service(env, service_Name, 0);
    char old[NAME_LEN];
    int i;
    c_string(env, oldIp, old, NAME_LEN);
    for (i = 0; sv && i < sv->n; i++)
        if (sv->ip[i].v[0] == oldIpType && !strcmp(sv->ip[i].ip, old))
        {
            sv->ip[i].v[0] = newIpType;
            c_string(env, newIP, sv->ip[i].ip, INET6_ADDRSTRLEN);
            return 0;
        }
    return 1;
}

JNIEXPORT jint JNICALL Java_IpmJava_DeRegisterAppHandler(JNIEnv *env, jobject self, jstring serviceName)
{
    service *sv = find_service(env, serviceName, 0);
    if (sv == NULL)
        return 1;
    sv->used = 0;
    return 0;
}
