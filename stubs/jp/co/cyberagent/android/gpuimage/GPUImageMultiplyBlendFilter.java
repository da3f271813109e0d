// Stands in for the GPUImage renderer's multiply blend (gpuimage-library 1.3.0): it draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {
    public GPUImageMultiplyBlendFilter() {
    }
}
