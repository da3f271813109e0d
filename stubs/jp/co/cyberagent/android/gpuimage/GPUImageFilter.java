// Stands in for the GPUImage renderer's filter base class (gpuimage-library 1.3.0): it draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public GPUImageFilter() {
    }
}
