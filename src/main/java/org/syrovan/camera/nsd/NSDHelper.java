/*
 * Advertises this app's service over DNS-SD through Android's NsdManager, finds peers of the same
 * service type, and reports each resolved peer's address and port. initializeNsd must run before
 * registerService, discoverServices or tearDown, because those pass the listener fields it builds.
 * Each discovered service whose name matches is resolved with its own new resolve listener. A
 * resolved peer that is not this device's own registration is stored in remoteAddressPort under
 * its host address and handed to the context if it implements IRemoteAddressPortCallback. The
 * registration callback writes the name the framework assigned back into serviceName, and
 * resolution compares against that name to skip its own service.
 */
package org.syrovan.camera.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.syrovan.camera.normal.MCActivity;
import org.syrovan.utils.Logger;

public class NSDHelper {

    private final static String TAG = NSDHelper.class.getSimpleName();
    public static final String SERVICE_TYPE = "_nsdmcip._tcp.";
    /**
     * Starting name only; onServiceRegistered may overwrite serviceName with the name actually
     * registered.
     */
    public static final String SERVICE_NAME = "MCIPCameraViewernormal";
    private NsdManager nsdManager;
    private Context context;
    private NsdManager.RegistrationListener registrationListener;
    private NsdManager.DiscoveryListener discoveryListener;
    /**
     * Read by registerService, by the discovery name filter and by the resolve callback to
     * recognise this device's own service.
     */
    public String serviceName = SERVICE_NAME;
    public String serviceType = SERVICE_TYPE;
    /**
     * Keyed by host address string, so a second service resolved from the same address replaces
     * the first entry.
     */
    private Map<String, NSDRemote> remoteAddressPort;
    /**
     * Peer from the most recent successful resolve; null until one succeeds.
     */
    private NsdServiceInfo nsdServiceInfo;

    /**
     * The context must be non-null because getSystemService is called on it; it is also kept as
     * the possible callback target for resolved peers.
     */
    public NSDHelper(Context context) {
        this.context = context;
        remoteAddressPort = new HashMap<String, NSDRemote>();
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Builds the discovery and registration listeners that later register and discover calls pass
     * to NsdManager.
     */
    public void initializeNsd() {
        Logger.debug(TAG, "initializeNsd");
        initializeResolveListener();
        initializeDiscoveryListener();
        initializeRegistrationListener();
    }

    public void initializeDiscoveryListener() {

        Logger.debug(TAG, "initializeDiscoveryListener");

        discoveryListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {
                Logger.debug(TAG, "Service discovery started : " + regType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Logger.debug(TAG, "Service discovery success : " + service);
                // A mismatched type is only logged; the name checks below still run.
                if (!service.getServiceType().equals(serviceType)) {
                    Logger.debug(TAG, "Unknown Service Type: " + service.getServiceType());
                }
                // Any name containing "MCIPCameraViewer" is resolved, e.g. "MCIPCameraViewernormal
                // (2)". The serviceName branch only adds cases where serviceName lacks that
                // substring.
                if (service.getServiceName().contains("MCIPCameraViewer")) {
                    // A new listener for each resolve request; an exception from resolveService is
                    // logged so later discovery callbacks still proceed.
                    NsdManager.ResolveListener resolveListener = initializeResolveListener();
                    try {
                        nsdManager.resolveService(service, resolveListener);
                    } catch (Exception ex) {
                        Logger.error(TAG, "resolveService : ", ex);
                    }

                } else if (service.getServiceName().contains(serviceName)) {
                    NsdManager.ResolveListener resolveListener = initializeResolveListener();
                    try {
                        nsdManager.resolveService(service, resolveListener);
                    } catch (Exception ex) {
                        Logger.error(TAG, "resolveService : ", ex);
                    }
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                //When the network service is no longer available.
                Logger.error(TAG, "service lost : " + service);
                // Reference comparison: only clears the chosen peer when the framework passes the
                // very same object that was stored.
                if (nsdServiceInfo == service) {
                    nsdServiceInfo = null;
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Logger.info(TAG, "Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // After a failed start, asks the manager to stop discovery with this same
                // listener; any exception is logged.
                Logger.error(TAG, "Discovery failed: Error code:" + errorCode);
                try {
                    nsdManager.stopServiceDiscovery(this);
                } catch (Exception ex) {
                    Logger.error(TAG, "onStartDiscoveryFailed", ex);
                }

            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                // Retries stopping with this listener; any exception is logged.
                Logger.error(TAG, "Discovery failed: Error code:" + errorCode);
                try {
                    nsdManager.stopServiceDiscovery(this);
                } catch (Exception ex) {
                    Logger.error(TAG, "onStopDiscoveryFailed", ex);
                }
            }

        };
    }

    /**
     * Returns a new listener on every call. Its onServiceResolved filters out this device's own
     * service, records the peer and notifies the context.
     */
    public NsdManager.ResolveListener initializeResolveListener() {
        Logger.debug(TAG, "initializeResolveListener");
        return new NsdManager.ResolveListener() {

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logger.error(TAG, "Resolve failed : " + errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Logger.info(TAG, "Resolve Succeeded. " + serviceInfo);
                Logger.info(TAG, "Resolve Host : " + serviceInfo.getHost());

                InetAddress inetAddress = serviceInfo.getHost();

                // A null host skips everything below except the final "address is null" log.
                if (inetAddress != null) {
                    Logger.info(TAG, "Resolve Host Address : " + inetAddress.getHostAddress());
                    Logger.info(TAG, "Resolve Host Name : " + inetAddress.getHostName());
                    Logger.info(TAG, "Resolve Service Port : " + serviceInfo.getPort());
                }

                if (inetAddress != null) {
                    int port = serviceInfo.getPort();
                    String hostname = inetAddress.getHostName();
                    String hostAddress = inetAddress.getHostAddress();
                    Logger.debug(TAG, "Hostname :" + hostname + " - HostAddress : " + hostAddress + " - Port :" + port);

                    // A service is skipped only if both its address equals
                    // NSDUtils.getLocalIPAddress(true) and its name equals serviceName. A
                    // differently named service on the same device is still accepted.
                    if (hostAddress.equals(NSDUtils.getLocalIPAddress(true))) {
                        Logger.debug(TAG, "Same IP :atom");

                        if (serviceInfo.getServiceName().equals(serviceName)) {
                            Logger.debug(TAG, "Same IP and Same Service: return");
                            return;
                        }
                    }

                    Logger.debug(TAG, "Found a suitable :" + serviceInfo);
                    // Overwritten by each later resolve, so this holds the latest accepted peer.
                    nsdServiceInfo = serviceInfo;

                    NSDRemote remoteAddress = new NSDRemote(inetAddress, port);
                    // put replaces any earlier entry for the same address.
                    remoteAddressPort.put(hostAddress, remoteAddress);
                    // MCActivity contexts get remoteAddressPortA and other implementers get
                    // remoteAddressPortC. Otherwise an error is logged, but the map above is
                    // already updated.
                    if (context instanceof IRemoteAddressPortCallback) {
                        IRemoteAddressPortCallback remoteAddressPortCallback = (IRemoteAddressPortCallback) context;
                        if (context instanceof MCActivity) {
                            remoteAddressPortCallback.remoteAddressPortA((MCActivity) context, inetAddress, port);
                        } else {
                            remoteAddressPortCallback.remoteAddressPortC(context, inetAddress, port);
                        }
                    } else {
                        Logger.error(TAG, "Does not implemment " + IRemoteAddressPortCallback.class.getSimpleName());
                    }

                } else {
                    Logger.debug(TAG, "serviceInfo address is null");
                }
            }
        };
    }

    public void initializeRegistrationListener() {
        Logger.debug(TAG, "initializeRegistrationListener");
        registrationListener = new NsdManager.RegistrationListener() {

            @Override
            public void onServiceRegistered(NsdServiceInfo NsdServiceInfo) {
                Logger.debug(TAG, "onServiceRegistered");
                // NSD can rename a service to settle a name conflict. Keeping the registered name
                // lets the resolve callback recognise this device's own service.
                serviceName = NsdServiceInfo.getServiceName();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logger.debug(TAG, "onRegistrationFailed :" + errorCode);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Logger.debug(TAG, "onServiceUnregistered");
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo,
                                               int errorCode) {
                Logger.debug(TAG, "onUnregistrationFailed :" + errorCode);
            }

        };
    }

    /**
     * Requires registrationListener from initializeNsd; unlike discover, stop and tearDown,
     * exceptions here are not caught.
     */
    public void registerService(int port) {

        Logger.debug(TAG, "registerService : " + port);

        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setPort(port);
        serviceInfo.setServiceName(serviceName);
        serviceInfo.setServiceType(serviceType);

        nsdManager.registerService(
                serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
    }

    /**
     * Requires discoveryListener from initializeNsd; any exception from the manager is only
     * logged.
     */
    public void discoverServices() {
        try {
            Logger.debug(TAG, "discoverServices");
            nsdManager.discoverServices(
                    serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        } catch (Exception ex) {
            Logger.debug(TAG, "discoverServices Exception :" + ex);

        }
    }

    /**
     * Uses the same listener passed to discoverServices; a failure is logged, not thrown.
     */
    public void stopDiscovery() {
        try {
            Logger.debug(TAG, "stopDiscovery");
            nsdManager.stopServiceDiscovery(discoveryListener);
        } catch (Exception ex) {
            Logger.debug(TAG, "stopDiscovery Exception :" + ex);
        }
    }

    /**
     * Null before any peer is resolved, or after onServiceLost cleared it.
     */
    public NsdServiceInfo getChosenServiceInfo() {
        Logger.debug(TAG, "getChosenServiceInfo");
        return nsdServiceInfo;
    }

    /**
     * Unregisters the advertised service only; discovery keeps running until stopDiscovery is
     * called.
     */
    public void tearDown() {
        try {
            Logger.debug(TAG, "tearDown");
            nsdManager.unregisterService(registrationListener);
        } catch (Exception ex) {
            Logger.debug(TAG, "tearDown Exception :" + ex);
        }
    }

    /**
     * Returns the live map that resolve callbacks write into.
     */
    public Map<String, NSDRemote> getRemoteAddressPort() {
        return remoteAddressPort;
    }

    /**
     * Later resolves put entries into the given map; a null map makes them and getCountAddressPort
     * throw NullPointerException.
     */
    public void setRemoteAddressPort(Map<String, NSDRemote> remoteAddressPort) {
        this.remoteAddressPort = remoteAddressPort;
    }

    /**
     * Counts distinct host addresses, not services, because entries are keyed by address.
     */
    public int getCountAddressPort() {
        return remoteAddressPort.values().size();
    }
}
