/*
 * Stand-in for the system's NSD daemon (for runs and tests), not part of the app: a Robolectric shadow of
 * android.net.nsd.NsdManager, installed for every test by src/test/resources/robolectric.properties (shadows=).
 * One registry for the whole process: registerService keeps the service, discoverServices hands every kept service
 * of its type (and those registered later) to onServiceFound, resolveService answers 127.0.0.1 and the kept port.
 * Callbacks run at once on the calling thread. No multicast, nothing leaves the process.
 */
package org.syrovan.stubs.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NsdManager.class)
public class ShadowNsdManager {

	private static final Map<NsdManager.RegistrationListener, NsdServiceInfo> services = new LinkedHashMap<>();
	private static final Map<NsdManager.DiscoveryListener, String> discoveries = new LinkedHashMap<>();

	@Resetter
	public static synchronized void reset() {
		services.clear();
		discoveries.clear();
	}

	@Implementation
	protected void registerService(NsdServiceInfo serviceInfo, int protocolType, NsdManager.RegistrationListener listener) {
		List<NsdManager.DiscoveryListener> found;
		synchronized (ShadowNsdManager.class) {
			services.put(listener, serviceInfo);
			found = discoveries.keySet().stream().filter(d -> discoveries.get(d).equals(serviceInfo.getServiceType())).collect(Collectors.toList());
		}
		listener.onServiceRegistered(serviceInfo);
		for (NsdManager.DiscoveryListener discovery : found) {
			discovery.onServiceFound(serviceInfo);
		}
	}

	@Implementation
	protected void unregisterService(NsdManager.RegistrationListener listener) {
		NsdServiceInfo serviceInfo;
		synchronized (ShadowNsdManager.class) {
			serviceInfo = services.remove(listener);
		}
		if (serviceInfo == null) {
			throw new IllegalArgumentException("listener not registered");
		}
		listener.onServiceUnregistered(serviceInfo);
	}

	@Implementation
	protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
		List<NsdServiceInfo> found;
		synchronized (ShadowNsdManager.class) {
			discoveries.put(listener, serviceType);
			found = services.values().stream().filter(s -> s.getServiceType().equals(serviceType)).collect(Collectors.toList());
		}
		listener.onDiscoveryStarted(serviceType);
		for (NsdServiceInfo serviceInfo : found) {
			listener.onServiceFound(serviceInfo);
		}
	}

	@Implementation
	protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
		String serviceType;
		synchronized (ShadowNsdManager.class) {
			serviceType = discoveries.remove(listener);
		}
		if (serviceType == null) {
			throw new IllegalArgumentException("listener not registered");
		}
		listener.onDiscoveryStopped(serviceType);
	}

	@Implementation
	protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
		NsdServiceInfo resolved = new NsdServiceInfo();
		resolved.setServiceName(serviceInfo.getServiceName());
		resolved.setServiceType(serviceInfo.getServiceType());
		resolved.setHost(InetAddress.getLoopbackAddress());
		resolved.setPort(serviceInfo.getPort());
		listener.onServiceResolved(resolved);
	}
}
