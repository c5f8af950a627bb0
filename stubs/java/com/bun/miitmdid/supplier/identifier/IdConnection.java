// Stand-in for the MSA identifier SDK's vendor connection type, named by DeviceIdHelper only.
package com.bun.miitmdid.supplier.identifier;

public interface IdConnection {
}
