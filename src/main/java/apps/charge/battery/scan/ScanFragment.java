/*
 * Shows a screen of five rows for system cache, APK, ad cache, download and bin, each with a size
 * text, a circular progress view and a result image. onCreateView inflates the layout, keeps
 * references to all fifteen views, gives the row labels and sizes one Roboto typeface and tints
 * every image with colorThumbTrue. Other code updates the rows through the public getters. It must
 * wait until the view has been created, because before that every field is still null.
 */
package apps.charge.battery.scan;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.R;
import apps.charge.battery.circularprogress.CircularProgressView;

public class ScanFragment extends Fragment {


    /**
     * All view fields are assigned only in onCreateView(). Until it runs, every getter returns null.
     */
    TextView systemCacheSize;
    TextView apkSize;
    TextView adCacheSize;
    TextView downloadSize;
    TextView binSize;

    ImageView systemCacheImage;
    ImageView apkImage;
    ImageView adCacheImage;
    ImageView downloadImage;
    ImageView binImage;

    CircularProgressView systemCacheProgress;
    CircularProgressView apkProgress;
    CircularProgressView adCacheProgress;
    CircularProgressView downloadProgress;
    CircularProgressView binProgress;


    public TextView getApkSize() {
        return apkSize;
    }


    public TextView getAdCacheSize() {
        return adCacheSize;
    }


    public TextView getDownloadSize() {
        return downloadSize;
    }


    public TextView getBinSize() {
        return binSize;
    }

    /**
     * Runs each time the fragment's view is created, so the fields point at the newest views after
     * a re-creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        // Each view is bound by id from fragment_scan. An id missing from that layout leaves the
        // field null, which fails in the setColorFilter calls below or later in callers.
        systemCacheSize = (TextView) view.findViewById(R.id.tv_size_system_cache);
        apkSize = (TextView) view.findViewById(R.id.tv_size_apk);
        adCacheSize = (TextView) view.findViewById(R.id.tv_size_ad_cache);
        downloadSize = (TextView) view.findViewById(R.id.tv_size_download);
        binSize = (TextView) view.findViewById(R.id.tv_size_bin);

        systemCacheProgress = (CircularProgressView) view.findViewById(R.id.pgb_scanning_system_cache);
        apkProgress = (CircularProgressView) view.findViewById(R.id.pgb_scanning_apk);
        adCacheProgress = (CircularProgressView) view.findViewById(R.id.pgb_scanning_ad_cache);
        downloadProgress = (CircularProgressView) view.findViewById(R.id.pgb_scanning_download);
        binProgress = (CircularProgressView) view.findViewById(R.id.pgb_scanning_bin);

        systemCacheImage = (ImageView) view.findViewById(R.id.img_scaned_system_cache);
        apkImage = (ImageView) view.findViewById(R.id.img_scaned_apk);
        adCacheImage = (ImageView) view.findViewById(R.id.img_scaned_ad_cache);
        downloadImage = (ImageView) view.findViewById(R.id.img_scaned_download);
        binImage = (ImageView) view.findViewById(R.id.img_scaned_bin);


        // getActivity() is non-null while the fragment is attached, as during onCreateView. A new
        // Typeface is loaded from the assets on every view creation.
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        ((TextView) view.findViewById(R.id.tv_system_cache)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_apk)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_ad_cache)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_download)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_bin)).setTypeface(tf);

        ((TextView) view.findViewById(R.id.tv_size_system_cache)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_size_apk)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_size_ad_cache)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_size_download)).setTypeface(tf);
        ((TextView) view.findViewById(R.id.tv_size_bin)).setTypeface(tf);


        // All five images start with the same tint. Callers can change each one later through its
        // getter.
        apkImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
        adCacheImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
        binImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
        downloadImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
        systemCacheImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));

        return view;
    }


    /**
     * Returns null before onCreateView has run.
     */
    public TextView getSystemCacheSize() {
        return systemCacheSize;
    }


    public ImageView getSystemCacheImage() {
        return systemCacheImage;
    }


    public ImageView getAdCacheImage() {
        return adCacheImage;
    }


    public ImageView getApkImage() {
        return apkImage;
    }


    public ImageView getBinImage() {
        return binImage;
    }


    public ImageView getDownloadImage() {
        return downloadImage;
    }


    /**
     * Returns null before onCreateView has run, like every getter here.
     */
    public CircularProgressView getSystemCacheProgress() {
        return systemCacheProgress;
    }


    public CircularProgressView getAdCacheProgress() {
        return adCacheProgress;
    }


    public CircularProgressView getApkProgress() {
        return apkProgress;
    }


    public CircularProgressView getBinProgress() {
        return binProgress;
    }


    public CircularProgressView getDownloadProgress() {
        return downloadProgress;
    }

}
