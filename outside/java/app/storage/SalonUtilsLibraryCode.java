// Library code that was pasted into app/storage/SalonUtils.java: AndroidX WorkManager type converters
// (WorkInfo.State, NetworkType, BackoffPolicy, ContentUriTriggers), the vectordrawable animator/interpolator
// XML inflation (AnimatorInflaterCompat, PathInterpolatorCompat) and Universal Image Loader internals
// (DefaultConfigurationFactory.createExecutor, IoUtils.copyStream with LoadAndDisplayImageTask's progress
// check). Nothing in the app calls it and only the libraries' own internals compile it, so it was moved
// here unchanged and stays out of the build.
package app.storage;

import a.a0.a.a.e_2;
import a.b.k.s;
import a.d0.d_2;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import c.i.a.b.i_2;
import c.i.a.b.j_2;
import c.i.a.c.c_2;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Groups stateless static helpers of three kinds: switches that turn small int codes into
 * constants of a.d0.s.a_2, a.d0.m_2 and a.d0.a_2, and back for the first; a reader that rebuilds a
 * d_2 from serialized bytes; and a fixed-size thread-pool factory plus a chunked stream copy that
 * consults shouldCancelLoad after every chunk. Animator XML is inflated by parseAnimators, which
 * walks the tags, hands each animator element to parseValueAnimator, and builds holders through
 * createPropertyValuesHolder and createNewKeyframe. Interpolator ids go through loadInterpolator,
 * which falls back to parseInterpolator below API 21. No fields are shared; the XML methods share
 * only the XmlPullParser they are given, and each one advances it.
 */
class SalonUtilsLibraryCode {
    /**
     * Encodes a state as its position in the order ENQUEUED=0 through CANCELLED=5, and
     * workState(int) decodes in the same order, so FAILED → 3 → FAILED round-trips. A null
     * argument fails in the switch with a NullPointerException before any case is tried.
     */
    public static int workStateToInt(a.d0.s.a_2 workState) {
        switch (workState) {
            case ENQUEUED:
                return 0;
            case RUNNING:
                return 1;
            case SUCCEEDED:
                return 2;
            case FAILED:
                return 3;
            case BLOCKED:
                return 4;
            case CANCELLED:
                return 5;
            default:
                // Any constant outside the six handled cases is rejected instead of being given a
                // fallback code.
                throw new IllegalArgumentException("Could not convert " + workState + " to int");
        }
    }

    /**
     * Decodes codes 0–5 in the order workStateToInt writes them. Any other int, such as -1 or 6,
     * throws IllegalArgumentException naming the value, so a corrupted stored code fails instead
     * of yielding a default state.
     */
    public static a.d0.s.a_2 workState(int state) {
        switch (state) {
            case 0: {
                return a.d0.s.a_2.ENQUEUED;
            }
            case 1: {
                return a.d0.s.a_2.RUNNING;
            }
            case 2: {
                return a.d0.s.a_2.SUCCEEDED;
            }
            case 3: {
                return a.d0.s.a_2.FAILED;
            }
            case 4: {
                return a.d0.s.a_2.BLOCKED;
            }
            case 5: {
                return a.d0.s.a_2.CANCELLED;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + state + " to State");
            }
        }
    }

    /**
     * Maps codes 0–4 to NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING and METERED in that order,
     * so 3 yields NOT_ROAMING; whatever writes these codes must use the same order. Any other code
     * throws IllegalArgumentException.
     */
    public static a.d0.m_2 networkType(int value) {
        switch(value) {
            case 0: {
                return a.d0.m_2.NOT_REQUIRED;
            }
            case 1: {
                return a.d0.m_2.CONNECTED;
            }
            case 2: {
                return a.d0.m_2.UNMETERED;
            }
            case 3: {
                return a.d0.m_2.NOT_ROAMING;
            }
            case 4: {
                return a.d0.m_2.METERED;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
            }
        }
    }

    /**
     * Only two codes are accepted: 0 means EXPONENTIAL and 1 means LINEAR. Anything else,
     * including 2, throws IllegalArgumentException.
     */
    public static a.d0.a_2 backoffPolicy(int value) {
        switch(value) {
            case 0: {
                return a.d0.a_2.EXPONENTIAL;
            }
            case 1: {
                return a.d0.a_2.LINEAR;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + value + " to BackoffPolicy");
            }
        }
    }


    /**
     * Reads the layout an ObjectOutputStream produces for this data: a stream header, an int entry
     * count, then per entry a UTF string parsed as a Uri followed by a boolean. Each pair is
     * wrapped in a d_2.a_2 and appended to out.a in stream order. A count of zero or below yields
     * an empty result.
     */
    public static d_2 deserializeUriList(byte[] packedList) {
        final d_2 out = new d_2();
        // Null input counts as no entries and returns an empty d_2 rather than failing.
        if (packedList == null) return out;

        final ByteArrayInputStream baris = new ByteArrayInputStream(packedList);
        ObjectInputStream ois = null;

        try {
            // The ObjectInputStream constructor reads and checks the stream header, so bytes
            // without one fail here with an IOException and the still-empty result is returned.
            ois = new ObjectInputStream(baris);
            final int count = ois.readInt();
            for (int i = 0; i < count; i++) {
                final Uri uri = Uri.parse(ois.readUTF());
                final boolean wantLocal = ois.readBoolean();
                final d_2.a_2 entry = new d_2.a_2(uri, wantLocal);
                out.a.add(entry);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether reading succeeded or not; close failures are printed
            // and do not change the returned result.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                baris.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    /**
     * Builds a fixed-size pool: core and maximum are both threadPoolSize with zero keep-alive, so
     * the thread count never exceeds that size. Threads come from c.i.a.b.a_2, constructed with
     * the requested priority and the prefix uil-pool-. ThreadPoolExecutor rejects a threadPoolSize
     * below 1 with IllegalArgumentException.
     */
    public static Executor createImageLoaderExecutor(int threadPoolSize, int threadPriority, c.i.a.b.m.g_2 tasksProcessingType) {
        // Task order depends only on the queue choice: LIFO selects c.i.a.b.m.i.b_2, and every
        // other processing type, null included, gets an unbounded FIFO LinkedBlockingQueue.
        boolean lifo = tasksProcessingType == c.i.a.b.m.g_2.LIFO;
        ThreadFactory threadFactory = new c.i.a.b.a_2(threadPriority, "uil-pool-");
        BlockingQueue taskQueue;
        if (lifo) {
            taskQueue = new c.i.a.b.m.i.b_2();
        } else {
            taskQueue = new LinkedBlockingQueue();
        }

        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue, threadFactory);
    }

    /**
     * Copies is to os in bufferSize chunks and returns true only after reaching end of stream. It
     * returns false as soon as shouldCancelLoad reports cancellation, leaving in os the bytes
     * written so far, unflushed. Progress is measured against is.available(), so total is only an
     * estimate and current can exceed it.
     */
    public static boolean copyStream(InputStream is, OutputStream os, c.i.a.c.b_2 taskProgressListener, int bufferSize)
            throws IOException {
        int current = 0;
        // available() may return 0 or less; the fixed 512000-byte estimate then stands in, so
        // 256000 copied bytes count as 50 percent.
        int total = is.available();
        if (total <= 0) {
            total = 512000; // default presume 500 Kb
        }

        byte[] bytes = new byte[bufferSize];
        int count;
        // Checked once with current 0 before the first read, so cancellation can stop the copy
        // before anything is written, and again after every written chunk.
        if (shouldCancelLoad(taskProgressListener, current, total)) return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldCancelLoad(taskProgressListener, current, total)) return false;
        }
        os.flush();
        return true;
    }

    /**
     * Returns false when there is no listener; otherwise the listener must be a j_2, or the cast
     * throws ClassCastException. Cancellation is reported only when continueLoading stays false
     * and under 75 percent is done, so from three quarters on the copy always runs to the end.
     * Current 400000 of 512000 is 78 percent and returns false; 256000 of 512000 is 50 percent and
     * may return true.
     */
    public static boolean shouldCancelLoad(c.i.a.c.b_2 progressListener, int current, int total) {
        if (progressListener != null) {
            j_2 task = (j_2) progressListener;

            boolean continueLoading = task.p;
            // When task.p is false but neither task.c() nor task.d() is true, the load is treated
            // as continuing. If task.o is also non-null, a progress update built from current and
            // total is first passed to j_2.a. Cancellation therefore needs task.p false and
            // task.c() or task.d() true.
            if (!continueLoading) {
                if (!task.c() && !task.d()) {
                    if (task.o != null) {
                        i_2 progressUpdate = new i_2(task, current, total);
                        j_2.a(progressUpdate, false, task.c_4, task.a);
                    }
                    continueLoading = true;
                }
            }

            // Integer division truncates the percentage: 383999 of 512000 gives 74, which still
            // counts as below the threshold.
            if (!continueLoading && ((current * 100) / total) < 75) {
                return true;
            }
        }

        return false;

    }

    /**
     * Reads sibling elements until the end tag at the parser's starting depth or the end of the
     * document, and returns the last animator it created, or null if none. With a non-null parent,
     * every animator parsed at this level, nested sets included, is collected and attached at the
     * end: ordering 0 calls playTogether, any other value playSequentially.
     */
    public static Animator parseAnimators(Context context, Resources res, Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet parent, int sequenceOrdering, float pixelSize) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        Animator anim = null;
        ArrayList childAnims = null;

        while(true) {
            int type = parser.next();
            boolean gotValues = false;

            // The depth test ends the loop only at the closing tag of the element the parser was
            // on when called. Deeper end tags, such as that of a child objectAnimator, are passed
            // over, and parsing continues with later siblings.
            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
                if (parent != null && childAnims != null) {
                    Animator[] animsArray = new Animator[childAnims.size()];
                    int index = 0;

                    for(Iterator iterator = childAnims.iterator(); iterator.hasNext(); ++index) {
                        animsArray[index] = (Animator) iterator.next();
                    }

                    if (sequenceOrdering == 0) {
                        parent.playTogether(animsArray);
                    } else {
                        parent.playSequentially(animsArray);
                    }
                }

                // anim is overwritten by each element, so a caller without a parent gets back only
                // the last animator created at this level.
                return anim;
            }

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("objectAnimator")) {
                // objectAnimator hands a fresh ObjectAnimator to be filled, while animator passes
                // null so parseValueAnimator creates a plain ValueAnimator.
                anim = parseValueAnimator(context, res, theme, attrs, new ObjectAnimator(), pixelSize, parser);
            } else if (name.equals("animator")) {
                anim = parseValueAnimator(context, res, theme, attrs, null, pixelSize, parser);
            } else if (name.equals("set")) {
                // A set is built with the ordering value read for it and recurses with itself as
                // parent, so its children are attached inside that call. The set is then collected
                // at this level like any other animator.
                anim = new AnimatorSet();
                TypedArray array = s.a(res, theme, attrs, a.a0.a.a.a_2.h);
                int ordering = s.b(array, parser, "ordering", 0, 0);
                parseAnimators(context, res, theme, parser, attrs, (AnimatorSet) anim, ordering, pixelSize);
                array.recycle();
            } else {
                // Any tag other than the four handled names aborts inflation with a
                // RuntimeException naming the tag.
                if (!name.equals("propertyValuesHolder")) {
                    throw new RuntimeException("Unknown animator name: " + parser.getName());
                }

                // The attribute set is a view over the parser, so when the holder's typed array is
                // read below it reflects whichever tag the parser sits on at that moment.
                AttributeSet animAttrs = Xml.asAttributeSet(parser);
                ArrayList values = null;
                // Starts on the current propertyValuesHolder start tag without advancing first,
                // and stops at the first END_TAG or END_DOCUMENT event it sees. Each
                // propertyValuesHolder start tag met along the way yields at most one holder.
                while (true) {
                    int eventType = parser.getEventType();
                    if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (eventType != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }

                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray array = s.a(res, theme, animAttrs, a.a0.a.a.a_2.i);
                        String propertyName = s.a(array, parser, "propertyName", 3);
                        // A valueType of 4 is resolved later from the values themselves: to 3 or 0
                        // by the first keyframe, or inside createPropertyValuesHolder when there
                        // are no keyframes.
                        int valueType = s.b(array, parser, "valueType", 2, 4);
                        ArrayList keyframes = null;
                        int keyframeValueType = valueType;
                        while (true) {
                            // Each keyframe start tag is handled in place and then stepped past by
                            // the extra next() call at the bottom of the body. The loop ends on
                            // the first END_TAG or END_DOCUMENT returned here.
                            int keyframeEvent = parser.next();
                            if (keyframeEvent == XmlPullParser.END_TAG || keyframeEvent == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                            if (parser.getName().equals("keyframe")) {
                                if (keyframeValueType == 4) {
                                    // the first keyframe's value decides between color and float
                                    TypedArray typeArray = s.a(res, theme, Xml.asAttributeSet(parser), a.a0.a.a.a_2.j);
                                    TypedValue typeValue = s.a(parser, "value") ? typeArray.peekValue(0) : null;
                                    keyframeValueType = typeValue != null && isColorType(typeValue.type) ? 3 : 0;
                                    typeArray.recycle();
                                }

                                TypedArray keyframeArray = s.a(res, theme, Xml.asAttributeSet(parser), a.a0.a.a.a_2.j);
                                // A fraction of -1, or any negative value, is treated below as
                                // missing and replaced with a computed position.
                                float fraction = s.a(keyframeArray, parser, "fraction", 3, -1.0F);
                                TypedValue keyframeValue = s.a(parser, "value") ? keyframeArray.peekValue(0) : null;
                                boolean hasValue = keyframeValue != null;
                                int keyframeType;
                                if (keyframeValueType == 4) {
                                    keyframeType = hasValue && isColorType(keyframeValue.type) ? 3 : 0;
                                } else {
                                    keyframeType = keyframeValueType;
                                }

                                Keyframe keyframe;
                                if (hasValue) {
                                    // Type 0 builds a float keyframe, and types 1 and 3 an int
                                    // keyframe, from the value attribute. Any other type, such as
                                    // 2, leaves keyframe null, so the list never receives it.
                                    if (keyframeType == 0) {
                                        keyframe = Keyframe.ofFloat(fraction, s.a(keyframeArray, parser, "value", 0, 0.0F));
                                    } else if (keyframeType == 1 || keyframeType == 3) {
                                        keyframe = Keyframe.ofInt(fraction, s.b(keyframeArray, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    // Without a value the keyframe carries only its fraction; any
                                    // non-zero type gives an int keyframe.
                                    keyframe = keyframeType == 0 ? Keyframe.ofFloat(fraction) : Keyframe.ofInt(fraction);
                                }

                                // Only a positive resource id gives this keyframe its own
                                // interpolator, loaded through loadInterpolator.
                                int resID = s.c(keyframeArray, parser, "interpolator", 1, 0);
                                if (resID > 0) {
                                    keyframe.setInterpolator(loadInterpolator(context, resID));
                                }
                                keyframeArray.recycle();

                                if (keyframe != null) {
                                    if (keyframes == null) {
                                        keyframes = new ArrayList();
                                    }

                                    keyframes.add(keyframe);
                                }

                                parser.next();
                            }
                        }

                        PropertyValuesHolder pvh;
                        int listSize;
                        // At least one keyframe is required here. A last fraction between 0 and 1
                        // gets a value-less keyframe of the same kind appended at 1, and a first
                        // fraction above 0 gets one prepended at 0. A negative end fraction is
                        // simply set to the boundary. Fractions 0.2, 0.7 become 0, 0.2, 0.7, 1; a
                        // single keyframe without a fraction moves to 1 and gains a new first
                        // keyframe at 0.
                        if (keyframes != null && (listSize = keyframes.size()) > 0) {
                            Keyframe firstKeyframe = (Keyframe) keyframes.get(0);
                            Keyframe lastKeyframe = (Keyframe) keyframes.get(listSize - 1);
                            float endFraction = lastKeyframe.getFraction();
                            if (endFraction < 1.0F) {
                                if (endFraction < 0.0F) {
                                    lastKeyframe.setFraction(1.0F);
                                } else {
                                    keyframes.add(keyframes.size(), createNewKeyframe(lastKeyframe, 1.0F));
                                    ++listSize;
                                }
                            }

                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0.0F) {
                                if (startFraction < 0.0F) {
                                    firstKeyframe.setFraction(0.0F);
                                } else {
                                    keyframes.add(0, createNewKeyframe(firstKeyframe, 0.0F));
                                    ++listSize;
                                }
                            }

                            Keyframe[] keyframesArray = new Keyframe[listSize];
                            keyframes.toArray(keyframesArray);

                            // keyframes without a fraction are spread evenly between their neighbours
                            for (int i = 0; i < listSize; ++i) {
                                Keyframe keyframe = keyframesArray[i];
                                if (keyframe.getFraction() < 0.0F) {
                                    if (i == 0) {
                                        keyframe.setFraction(0.0F);
                                    } else if (i == listSize - 1) {
                                        keyframe.setFraction(1.0F);
                                    } else {
                                        // Finds the run of consecutive missing fractions starting
                                        // at i; the scan stops before the last slot, so the last
                                        // element is never part of the run.
                                        int endIndex = i;
                                        for (int k = i + 1; k < listSize - 1; ++k) {
                                            if (keyframesArray[k].getFraction() >= 0.0F) {
                                                break;
                                            }
                                            endIndex = k;
                                        }

                                        // gap spans from the known fraction before the run to the
                                        // one after it, split into run length plus one equal steps
                                        // and assigned cumulatively. With 0, -1, -1, 0.9 the run
                                        // is indexes 1 and 2, gap 0.9 and distance 0.3, giving 0.3
                                        // and 0.6.
                                        float gap = keyframesArray[endIndex + 1].getFraction() - keyframesArray[i - 1].getFraction();
                                        float distance = gap / (endIndex - i + 2);
                                        for (int k = i; k <= endIndex; ++k) {
                                            keyframesArray[k].setFraction(keyframesArray[k - 1].getFraction() + distance);
                                        }
                                    }
                                }
                            }

                            pvh = PropertyValuesHolder.ofKeyframe(propertyName, keyframesArray);
                            // A keyframe list resolved to type 3 gets the e_2.a evaluator in place
                            // of the holder's own.
                            if (keyframeValueType == 3) {
                                pvh.setEvaluator(e_2.a);
                            }
                        } else {
                            pvh = null;
                        }

                        // Without usable keyframes the holder comes from the element's own from/to
                        // values at indexes 0 and 1; a null result adds nothing.
                        if (pvh == null) {
                            pvh = createPropertyValuesHolder(array, valueType, 0, 1, propertyName);
                        }

                        if (pvh != null) {
                            if (values == null) {
                                values = new ArrayList();
                            }

                            values.add(pvh);
                        }

                        array.recycle();
                    }

                    parser.next();
                }

                PropertyValuesHolder[] valuesArray = null;
                if (values != null) {
                    int valueCount = values.size();
                    valuesArray = new PropertyValuesHolder[valueCount];

                    for(int i = 0; i < valueCount; ++i) {
                        valuesArray[i] = (PropertyValuesHolder) values.get(i);
                    }
                }

                // Holders replace the values of the animator most recently parsed at this level,
                // and only when it is a ValueAnimator; with no animator before them they are
                // dropped.
                if (valuesArray != null && anim instanceof ValueAnimator) {
                    ((ValueAnimator) anim).setValues(valuesArray);
                }

                // Marking the element as handled keeps it out of childAnims; otherwise the
                // previous animator, still held in anim, would be added a second time.
                gotValues = true;
            }

            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList();
                }

                childAnims.add(anim);
            }
        }
    }

    /**
     * Creates a value-less keyframe at fraction, of the same kind as the sample: float, int, or
     * object for any other type.
     */
    public static Keyframe createNewKeyframe(Keyframe sampleKeyframe, float fraction) {
        return sampleKeyframe.getType() == Float.TYPE ? Keyframe.ofFloat(fraction) : (sampleKeyframe.getType() == Integer.TYPE ? Keyframe.ofInt(fraction) : Keyframe.ofObject(fraction));
    }

    /**
     * Fills anim, or a new ValueAnimator when anim is null, from the animator attributes, and from
     * the object-animator attributes when that second typed array is non-null. Both arrays are
     * recycled before returning.
     */
    public static ValueAnimator parseValueAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pixelSize, XmlPullParser parser) {
        TypedArray arrayAnimator = s.a(res, theme, attrs, a.a0.a.a.a_2.g);
        TypedArray arrayObjectAnimator = s.a(res, theme, attrs, a.a0.a.a.a_2.k);
        ValueAnimator valueAnimator = anim != null ? anim : new ValueAnimator();
        long duration = s.b(arrayAnimator, parser, "duration", 1, 300);
        long startDelay = s.b(arrayAnimator, parser, "startOffset", 2, 0);
        int valueType = s.b(arrayAnimator, parser, "valueType", 7, 4);
        // A from/to holder is built only when the s.a(parser, ...) checks pass for both valueFrom
        // and valueTo. It has the empty string as property name and replaces any values already on
        // the animator.
        if (s.a(parser, "valueFrom") && s.a(parser, "valueTo")) {
            PropertyValuesHolder pvh;
            if (valueType == 4) {
                TypedValue tvFrom = arrayAnimator.peekValue(5);
                boolean hasFrom = tvFrom != null;
                int fromType = hasFrom ? tvFrom.type : 0;
                TypedValue tvTo = arrayAnimator.peekValue(6);
                boolean hasTo = tvTo != null;
                int toType = hasTo ? tvTo.type : 0;
                // A type of 4 is resolved here from the peeked values at indexes 5 and 6: a type
                // code in the isColorType range on either side makes it 3, otherwise 0.
                valueType = hasFrom && isColorType(fromType) || hasTo && isColorType(toType) ? 3 : 0;
            }

            pvh = createPropertyValuesHolder(arrayAnimator, valueType, 5, 6, "");
            if (pvh != null) {
                valueAnimator.setValues(pvh);
            }
        }

        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.setRepeatCount(s.b(arrayAnimator, parser, "repeatCount", 3, 0));
        valueAnimator.setRepeatMode(s.b(arrayAnimator, parser, "repeatMode", 4, 1));
        // When object-animator attributes exist the animator is handled as an ObjectAnimator. A
        // pathData value is sampled into x and y holders; without it, only propertyName is set.
        if (arrayObjectAnimator != null) {
            ObjectAnimator oa = (ObjectAnimator)valueAnimator;
            String pathData = s.a(arrayObjectAnimator, parser, "pathData", 1);
            if (pathData != null) {
                String propertyXName = s.a(arrayObjectAnimator, parser, "propertyXName", 2);
                String propertyYName = s.a(arrayObjectAnimator, parser, "propertyYName", 3);
                // A path needs at least one of the two target names; with neither, inflation fails
                // with InflateException at the element's position.
                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription() + " propertyXName or propertyYName is needed for PathData");
                }

                Path path = s.b(pathData);
                // error is half of pixelSize and sets the sampling density: one point per error
                // length along the path.
                float error = 0.5F * pixelSize;
                PathMeasure pathMeasure = new PathMeasure(path, false);
                ArrayList contourLengths = new ArrayList();
                // contourLengths holds cumulative start distances, 0 first and then the running
                // total after each contour, so contour k spans entries k to k+1. Contours of
                // length 10 and 20 give 0, 10, 30.
                contourLengths.add(0.0F);

                float totalLength = 0.0F;
                do {
                    totalLength += pathMeasure.getLength();
                    contourLengths.add(totalLength);
                } while (pathMeasure.nextContour());

                // The first PathMeasure was moved past every contour while measuring, so a fresh
                // one is needed to sample from the first contour again.
                pathMeasure = new PathMeasure(path, false);
                // At most 100 points are taken. A 30-unit path at pixelSize 1 gives error 0.5 and
                // 61 points spaced 0.5 apart; a 200-unit path would want 401 and is capped at 100,
                // spaced about 2.02 apart.
                int numPoints = Math.min(100, (int)(totalLength / error) + 1);
                float[] x = new float[numPoints];
                float[] y = new float[numPoints];
                float[] position = new float[2];
                float step = totalLength / (float)(numPoints - 1);
                float currentDistance = 0.0F;
                int contourIndex = 0;

                for(int i = 0; i < numPoints; ++i) {
                    // getPosTan takes a distance within the current contour, hence subtracting
                    // that contour's start offset from the overall distance.
                    pathMeasure.getPosTan(currentDistance - (Float) contourLengths.get(contourIndex), position, (float[])null);
                    x[i] = position[0];
                    y[i] = position[1];
                    currentDistance += step;
                    // Moves on at most one contour per sample, once the next sample's distance
                    // passes the end of the current contour.
                    if (contourIndex + 1 < contourLengths.size() && currentDistance > (Float) contourLengths.get(contourIndex + 1)) {
                        pathMeasure.nextContour();
                        ++contourIndex;
                    }
                }

                PropertyValuesHolder xHolder = null;
                PropertyValuesHolder yHolder = null;
                if (propertyXName != null) {
                    xHolder = PropertyValuesHolder.ofFloat(propertyXName, x);
                }

                if (propertyYName != null) {
                    yHolder = PropertyValuesHolder.ofFloat(propertyYName, y);
                }

                // Only holders for the names that were given are set; with both names the x and y
                // samples drive two properties together.
                if (xHolder == null) {
                    oa.setValues(yHolder);
                } else if (yHolder == null) {
                    oa.setValues(xHolder);
                } else {
                    oa.setValues(xHolder, yHolder);
                }
            } else {
                // Without pathData the target is just the named property, animated by whatever
                // holder was set earlier, if any.
                oa.setPropertyName(s.a(arrayObjectAnimator, parser, "propertyName", 0));
            }
        }

        // Only a positive resource id installs an interpolator; 0 or below leaves the animator's
        // current one in place.
        int resID = s.c(arrayAnimator, parser, "interpolator", 0, 0);
        if (resID > 0) {
            Interpolator interpolator = loadInterpolator(context, resID);
            valueAnimator.setInterpolator(interpolator);
        }

        arrayAnimator.recycle();
        if (arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }

        return valueAnimator;
    }

    /**
     * Tests whether a type code lies in the inclusive range 28 to 31: 28 and 31 pass, 27 and 32 do
     * not. Callers use it to choose type 3 and to read values with getColor.
     */
    public static boolean isColorType(int type) {
        return type >= 28 && type <= 31;
    }

    /**
     * Builds one holder from the values at valueFromId and valueToId. A type of 4 is first
     * resolved to 3 if either present value has a color type code, else to 0. Type 2 makes path
     * holders, type 0 float holders, and every other type int holders; type 3 also gets the e_2.a
     * evaluator.
     */
    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray typedArray, int valueType, int valueFromId, int valueToId, String propertyName) {
        TypedValue tvFrom = typedArray.peekValue(valueFromId);
        boolean hasFrom = tvFrom != null;
        int fromType = hasFrom ? tvFrom.type : 0;
        TypedValue tvTo = typedArray.peekValue(valueToId);
        boolean hasTo = tvTo != null;
        int toType = hasTo ? tvTo.type : 0;
        if (valueType == 4) {
            valueType = hasFrom && isColorType(fromType) || hasTo && isColorType(toType) ? 3 : 0;
        }

        boolean getFloats = valueType == 0;
        e_2 evaluator = null;
        PropertyValuesHolder value = null;
        // Both strings go through s.a. With only one side non-null, a single-value holder is made
        // from that side; when both results are null, null is returned.
        if (valueType == 2) {
            String fromString = typedArray.getString(valueFromId);
            String toString = typedArray.getString(valueToId);
            a.i.g.b_2[] nodesFrom = s.a(fromString);
            a.i.g.b_2[] nodesTo = s.a(toString);
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    a.a0.a.a.d_2 pathEvaluator = new a.a0.a.a.d_2();
                    if (nodesTo != null) {
                        // Two path values must pass s.a(nodesFrom, nodesTo) before a two-value
                        // holder is made; otherwise inflation stops with InflateException naming
                        // both strings.
                        if (!s.a(nodesFrom, nodesTo)) {
                            throw new InflateException(" Can't morph from " + fromString + " to " + toString);
                        } else {
                            value = PropertyValuesHolder.ofObject(propertyName, pathEvaluator, new Object[]{nodesFrom, nodesTo});
                        }
                    } else {
                        value = PropertyValuesHolder.ofObject(propertyName, pathEvaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    value = PropertyValuesHolder.ofObject(propertyName, new a.a0.a.a.d_2(), new Object[]{nodesTo});
                }
            }
        } else {
            if (valueType == 3) {
                evaluator = e_2.a;
            }

            // In float mode a holder is always returned. Without a from value the to value is read
            // even if absent, falling back to 0, so with neither attribute the result is a
            // one-value holder of 0. Type code 5 is read with getDimension, anything else with
            // getFloat.
            if (getFloats) {
                float valueTo;
                if (hasFrom) {
                    float valueFrom;
                    if (fromType == 5) {
                        valueFrom = typedArray.getDimension(valueFromId, 0.0F);
                    } else {
                        valueFrom = typedArray.getFloat(valueFromId, 0.0F);
                    }

                    if (hasTo) {
                        if (toType == 5) {
                            valueTo = typedArray.getDimension(valueToId, 0.0F);
                        } else {
                            valueTo = typedArray.getFloat(valueToId, 0.0F);
                        }

                        value = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo);
                    } else {
                        value = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }
                } else {
                    if (toType == 5) {
                        valueTo = typedArray.getDimension(valueToId, 0.0F);
                    } else {
                        valueTo = typedArray.getFloat(valueToId, 0.0F);
                    }

                    value = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else if (hasFrom) {
                int valueFrom;
                // Int mode reads each present value by its type code: 5 through getDimension
                // truncated toward zero (12.7 becomes 12), color codes through getColor, anything
                // else through getInt. With neither value present, no holder is made.
                if (fromType == 5) {
                    valueFrom = (int)typedArray.getDimension(valueFromId, 0.0F);
                } else if (isColorType(fromType)) {
                    valueFrom = typedArray.getColor(valueFromId, 0);
                } else {
                    valueFrom = typedArray.getInt(valueFromId, 0);
                }

                if (hasTo) {
                    int valueTo;
                    if (toType == 5) {
                        valueTo = (int)typedArray.getDimension(valueToId, 0.0F);
                    } else if (isColorType(toType)) {
                        valueTo = typedArray.getColor(valueToId, 0);
                    } else {
                        valueTo = typedArray.getInt(valueToId, 0);
                    }

                    value = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                } else {
                    value = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                }
            } else if (hasTo) {
                int valueTo;
                if (toType == 5) {
                    valueTo = (int)typedArray.getDimension(valueToId, 0.0F);
                } else if (isColorType(toType)) {
                    valueTo = typedArray.getColor(valueToId, 0);
                } else {
                    valueTo = typedArray.getInt(valueToId, 0);
                }

                value = PropertyValuesHolder.ofInt(propertyName, valueTo);
            }

            // The evaluator is set only for type 3, and only on a non-null holder.
            if (value != null && evaluator != null) {
                value.setEvaluator(evaluator);
            }
        }

        return value;
    }

    /**
     * From API 21 the platform loader handles every id. Below that, three platform interpolator
     * ids are answered with a.n.a.a instances without reading resources, and every other id is
     * parsed from its XML through parseInterpolator.
     */
    public static Interpolator loadInterpolator(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            return AnimationUtils.loadInterpolator(context, id);
        } else {
            XmlResourceParser parser = null;

            Interpolator interpolator;
            try {
                if (id == android.R.interpolator.fast_out_linear_in) {
                    return new a.n.a.a.a_2();
                }

                if (id == android.R.interpolator.fast_out_slow_in) {
                    return new a.n.a.a.b_2();
                }

                if (id == android.R.interpolator.linear_out_slow_in) {
                    return new a.n.a.a.c_2();
                }

                // getAnimation opens the resource as XML; the catches below cover only parse and
                // read failures, so anything else it throws passes through, and the finally block
                // still runs with parser null.
                parser = context.getResources().getAnimation(id);
                context.getResources();
                context.getTheme();
                interpolator = parseInterpolator(context, parser);
            } catch (XmlPullParserException e) {
                // Parse and read failures are rethrown as Resources.NotFoundException carrying the
                // id in hex and the original exception as cause, so a caller handles one exception
                // type.
                Resources.NotFoundException rnf = new Resources.NotFoundException("Can\'t load animation resource ID #0x" + Integer.toHexString(id));
                rnf.initCause(e);
                throw rnf;
            } catch (IOException e) {
                Resources.NotFoundException rnf = new Resources.NotFoundException("Can\'t load animation resource ID #0x" + Integer.toHexString(id));
                rnf.initCause(e);
                throw rnf;
            } finally {
                // Once opened, the XML parser is closed on every exit path, including when parsing
                // throws.
                if (parser != null) {
                    parser.close();
                }

            }

            return interpolator;
        }
    }

    /**
     * Walks elements until the end tag at the starting depth or the end of the document. Each
     * recognised tag creates an interpolator that replaces the previous one, so the last tag wins
     * and null is returned when there are none.
     */
    public static Interpolator parseInterpolator(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        Interpolator interpolator = null;
        int depth = parser.getDepth();

        while(true) {
            int type = parser.next();
            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
                return interpolator;
            }

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            // attrs views the current tag's attributes, which the constructors taking context
            // read; a.a0.a.a.f_2 is also handed the parser itself.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            String name = parser.getName();
            if (name.equals("linearInterpolator")) {
                interpolator = new LinearInterpolator();
            } else if (name.equals("accelerateInterpolator")) {
                interpolator = new AccelerateInterpolator(context, attrs);
            } else if (name.equals("decelerateInterpolator")) {
                interpolator = new DecelerateInterpolator(context, attrs);
            } else if (name.equals("accelerateDecelerateInterpolator")) {
                interpolator = new AccelerateDecelerateInterpolator();
            } else if (name.equals("cycleInterpolator")) {
                interpolator = new CycleInterpolator(context, attrs);
            } else if (name.equals("anticipateInterpolator")) {
                interpolator = new AnticipateInterpolator(context, attrs);
            } else if (name.equals("overshootInterpolator")) {
                interpolator = new OvershootInterpolator(context, attrs);
            } else if (name.equals("anticipateOvershootInterpolator")) {
                interpolator = new AnticipateOvershootInterpolator(context, attrs);
            } else if (name.equals("bounceInterpolator")) {
                interpolator = new BounceInterpolator();
            } else if (name.equals("pathInterpolator")) {
                interpolator = new a.a0.a.a.f_2(context, attrs, parser);
            } else {
                // An unrecognised tag aborts with a RuntimeException naming it, rather than being
                // skipped.
                throw new RuntimeException("Unknown interpolator name: " + parser.getName());
            }
        }
    }
}
