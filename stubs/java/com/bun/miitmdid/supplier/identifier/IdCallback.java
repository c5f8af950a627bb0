// Stand-in for the MSA identifier SDK's native callback type, named by DeviceIdHelper only.
package com.bun.miitmdid.supplier.identifier;

public interface IdCallback {
}
