// Stand-in for the device-data collector SDK's sensor recorder (cn.zenbedex.android.core.fql.collector.SensorDataRecorder),
// which is not in the tree: DeviceInfoCollector only creates one; it records nothing.
package cn.zenbedex.android.core.fql.collector;

public final class SensorDataRecorder {

    public SensorDataRecorder() {
    }
}
