package dorsavan;

import android.util.Size;

import recorder.request.ShotPictureParam;

/**
 * Camera preview and picture sizes: which of the camera's sizes to use for a view, an aspect
 * ratio or a requested size, and how a shot is sized.
 */
public final class PreviewSizeUtils {
    /**
     * The longer side frames are scaled down to before face inference.
     */
    private static final int MAX_INFER_SIZE = 640;

    private PreviewSizeUtils() {
    }

    public static int getMaxSize() {
        return MAX_INFER_SIZE;
    }

    /**
     * The largest size whose longer side is at most maxSide (any size when maxSide is 0 or less)
     * with the aspect ratio closest to ratio (view width over height, 0 for none). The camera's
     * sizes are landscape: at a display rotation of 90 or 270 the view ratio is compared turned.
     */
    public static Size chooseSizeForRatio(int maxSide, int displayRotation, Size[] sizes, float ratio) {
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        float target = ratio;
        if (ratio > 0 && (displayRotation == 90 || displayRotation == 270)) {
            target = 1f / ratio;
        }
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size size : sizes) {
            if (maxSide > 0 && Math.max(size.getWidth(), size.getHeight()) > maxSide) {
                continue;
            }
            float diff = target > 0 ? Math.abs(size.getWidth() * 1f / size.getHeight() - target) : 0f;
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && area(size) > area(best))) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : chooseClosestSize(new Size(maxSide, maxSide), sizes);
    }

    /**
     * The size nearest to target in width and height, either way round.
     */
    public static Size chooseClosestSize(Size target, Size[] sizes) {
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        Size best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Size size : sizes) {
            long straight = Math.abs(size.getWidth() - target.getWidth()) + Math.abs(size.getHeight() - target.getHeight());
            long turned = Math.abs(size.getWidth() - target.getHeight()) + Math.abs(size.getHeight() - target.getWidth());
            long distance = Math.min(straight, turned);
            if (distance < bestDistance) {
                best = size;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * The largest size whose shorter over longer side is ratio; null when there is none.
     */
    public static Size chooseByRatio(Size[] choices, float ratio) {
        Size best = null;
        if (choices == null) {
            return null;
        }
        for (Size size : choices) {
            float r = Math.min(size.getWidth(), size.getHeight()) * 1f / Math.max(size.getWidth(), size.getHeight());
            if (Math.abs(r - ratio) < 0.01f && (best == null || area(size) > area(best))) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The size of exactly width by height (either way round); null when the camera has none.
     */
    public static Size chooseSize(Size[] choices, int height, int width) {
        if (choices == null) {
            return null;
        }
        for (Size size : choices) {
            if ((size.getWidth() == width && size.getHeight() == height)
                    || (size.getWidth() == height && size.getHeight() == width)) {
                return size;
            }
        }
        return null;
    }

    /**
     * Sizes a shot: the picture is screenX by screenY, scaled by scaleSrc when that is positive;
     * a positive screenScale is the JPEG quality (at most 100).
     */
    public static void applyShotParams(ShotPictureParam param, int screenX, int screenY, float scaleSrc,
                                       int screenScale, String path, String originalPath) {
        float scale = scaleSrc > 0 ? scaleSrc : 1f;
        param.width = Math.round(screenX * scale);
        param.height = Math.round(screenY * scale);
        if (screenScale > 0) {
            param.quality = Math.min(100, screenScale);
        }
        param.path = path;
        param.originalPath = originalPath;
    }

    private static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }
}
