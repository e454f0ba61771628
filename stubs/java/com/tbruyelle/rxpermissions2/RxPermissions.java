package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for RxPermissions (not served): runtime permission requests as Observables, through a
 * headless fragment that receives the system's answer.
 */
public class RxPermissions {

    static final String TAG = "RxPermissionsFragment";
    private final FragmentManager fragmentManager;

    public RxPermissions(@NonNull FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(@NonNull Fragment fragment) {
        fragmentManager = fragment.getChildFragmentManager();
    }

    /** One result, true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission permission : list) {
                if (!permission.granted) {
                    return false;
                }
            }
            return true;
        }).toObservable();
    }

    /** One Permission per name, in order. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            RequestFragment fragment = getFragment();
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                List<Permission> granted = new ArrayList<>();
                for (String name : permissions) {
                    granted.add(new Permission(name, true, false));
                }
                return Observable.fromIterable(granted);
            }
            PublishSubject<List<Permission>> subject = PublishSubject.create();
            fragment.pending = subject;
            fragment.asked = permissions;
            fragment.requestPermissions(missing.toArray(new String[0]), 42);
            return subject.take(1).flatMap(Observable::fromIterable);
        });
    }

    private RequestFragment getFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment instanceof RequestFragment) {
            return (RequestFragment) fragment;
        }
        RequestFragment created = new RequestFragment();
        fragmentManager.beginTransaction().add(created, TAG).commitNow();
        return created;
    }

    public static class RequestFragment extends Fragment {
        /**
         * Only one request can be pending. A second request made before the first is answered
         * replaces this subject, so the first never emits. RxPermissions keeps one subject per
         * permission name.
         */
        PublishSubject<List<Permission>> pending;
        String[] asked;

        /**
         * The request code and the results array are ignored here; each asked name is checked
         * again with checkSelfPermission. RxPermissions skips codes other than 42 and reads the
         * results it is handed.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (pending == null) {
                return;
            }
            List<Permission> answer = new ArrayList<>();
            for (String name : asked) {
                boolean granted = ContextCompat.checkSelfPermission(requireContext(), name) == PackageManager.PERMISSION_GRANTED;
                answer.add(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
            }
            PublishSubject<List<Permission>> subject = pending;
            pending = null;
            subject.onNext(answer);
        }
    }
}
