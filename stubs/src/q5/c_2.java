// Stand-in for the Google Mobile Ads SDK (OnInitializationCompleteListener, under the code's minified name).
package q5;

public interface c_2 {
    void onInitializationComplete(b_2 initializationStatus);
}
