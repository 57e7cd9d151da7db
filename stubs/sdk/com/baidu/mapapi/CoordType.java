// Stand-in for the Baidu map SDK's CoordType (coordinate systems the SDK accepts).
package com.baidu.mapapi;

public enum CoordType {
	BD09LL, GCJ02
}
