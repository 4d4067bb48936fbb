/*
 * Robolectric tests of the practice modes and the picture preview. They check that an exercise
 * library is paid for only once and checked without a timer, that a category with no libraries
 * opens an empty list, and option text size and option reuse when moving between questions. They
 * also check study mode's answer display, and zooming, pinching and auto-hiding controls in
 * ImagePreviewActivity. Most tests reach the exam screen from the main grid through ExamDriver,
 * while the pinch test starts the preview directly with an intent.
 */
package com.obrirex.gotest100;

import static com.obrirex.gotest100.AppDriver.click;
import static com.obrirex.gotest100.AppDriver.follow;
import static com.obrirex.gotest100.AppDriver.start;
import static com.obrirex.gotest100.AppDriver.startApp;
import static com.obrirex.gotest100.AppDriver.text;
import static com.obrirex.gotest100.AppDriver.waitUntil;
import static com.obrirex.gotest100.ExamDriver.answer;
import static com.obrirex.gotest100.ExamDriver.openExam;
import static com.obrirex.gotest100.ExamDriver.options;
import static com.obrirex.gotest100.ExamDriver.pickLibrary;
import static com.obrirex.gotest100.ExamDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obrirex.gotest100.data.config.AbsConfigParser.ExamReposCategory;
import com.obrirex.gotest100.data.config.ConfigParserFactory;
import com.obrirex.gotest100.ui.ExamActivity;
import com.obrirex.gotest100.ui.ExtendedImageView;
import com.obrirex.gotest100.ui.ImagePreviewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Test
    public void exerciseLibraryIsPaidOnceAndCheckedWithoutTimer() {
        Activity main = startApp();
        // The first pick of the library costs 10 of the 30 start points. Its label then gains
        // "(paid)", and a second pick leaves the points at 20.
        assertEquals("Reasoning", pickLibrary(main, "Exercises"));
        assertEquals("Points: 20", text(main, R.id.textview_point));
        // The first intent is taken before the second pick, which starts another exam that
        // openExam follows.
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals("Reasoning (paid)", pickLibrary(main, "Exercises"));
        assertEquals("Points: 20", text(main, R.id.textview_point));

        ExamActivity exam = openExam(main);
        assertEquals(1, first.getIntExtra("test_mode", -1));
        assertEquals(ExamActivity.TEST_MODE_EXERCISE, exam.getMode());
        assertEquals("Reasoning", text(exam, R.id.title_main));
        assertEquals("(Exercises)", text(exam, R.id.title_secondary));
        // Exercises have no countdown, and the middle button leads to the results.
        assertEquals(View.GONE, exam.findViewById(R.id.time_left_layout).getVisibility());
        assertEquals("To results", text(exam, R.id.btn_middle));
        // Four right answers give the score of 70 asserted below.
        for (int n = 0; n < 4; n++) {
            answer(exam, true);
            tap(exam, R.id.btn_right);
        }
        tap(exam, R.id.btn_middle);
        tap(exam, R.id.submit);
        // Exercise submission asks for no confirmation, so the test only waits for checking to
        // finish.
        waitUntil(() -> exam.isExamCompleted() && text(exam, R.id.score).length() > 0);
        assertEquals("70", text(exam, R.id.score));
        // The score text is set even though its layout stays hidden in this mode.
        assertEquals(View.GONE, exam.findViewById(R.id.score_layout).getVisibility());

        // after checking, a question opened from the grid shows its answer and comment
        GridView grid = exam.findViewById(R.id.grid_view);
        // Once checking is done, opening cell 0 shows question 1 with its correct answer A and a
        // comment picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("Correct answer: A", text(exam, R.id.correct_answer));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.answer_comments_img).getVisibility());
    }

    @Test
    public void categoryWithoutLibrariesOpensAnEmptyList() throws Exception {
        Activity main = startApp();
        // Category 2 is the one behind the Study button. Emptying its private mExamItemList
        // through reflection makes the button open a list with zero items.
        ExamReposCategory study = ConfigParserFactory.getConfigParser(main).getExam().findExamReposCategory(2);
        Field items = ExamReposCategory.class.getDeclaredField("mExamItemList");
        items.setAccessible(true);
        ((List<?>) items.get(study)).clear();
        click(main, "Study");
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    /**
     * xhdpi scales sp and dp to pixels, so the size comparison is made at a non-default density.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void optionsAreSmallerThanTheTopicAndNotAddedAgainOnReturn() {
        Activity main = startApp();
        pickLibrary(main, "Exercises");
        ExamActivity exam = openExam(main);
        TextView topic = exam.findViewById(R.id.question_topic);
        assertTrue(options(exam).get(0).getTextSize() < topic.getTextSize());

        ViewGroup multiple = exam.findViewById(R.id.multi_answer_options_layout);
        // Going from question 3 back to 2 and forward to 3 again shows question 3 twice. An equal
        // child count shows its options are not added a second time.
        tap(exam, R.id.btn_right);
        tap(exam, R.id.btn_right);
        int shown = multiple.getChildCount();
        tap(exam, R.id.btn_left);
        tap(exam, R.id.btn_right);
        assertEquals(shown, multiple.getChildCount());
    }

    @Test
    public void studyModeShowsTheAnswerAndKeepsItOnReturn() {
        Activity main = startApp();
        pickLibrary(main, "Study");
        ExamActivity exam = openExam(main);
        assertEquals(ExamActivity.TEST_MODE_STUDY, exam.getMode());
        // In study mode the middle button shows the answer, which stays hidden until tapped.
        assertEquals("Show answer", text(exam, R.id.btn_middle));
        assertEquals(View.GONE, exam.findViewById(R.id.answer_result).getVisibility());

        tap(exam, R.id.btn_middle);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.answer_result).getVisibility());
        assertEquals("Correct answer: C", text(exam, R.id.correct_answer));
        assertEquals("Comment:\nA book is used for reading, a fork for eating.", text(exam, R.id.answer_comments));

        // The study library has four questions. One step here, then three more taps, reach
        // question 4, and the last tap only shows the last-question toast.
        tap(exam, R.id.btn_right);
        assertEquals(View.GONE, exam.findViewById(R.id.correct_answer).getVisibility());
        tap(exam, R.id.btn_right);
        tap(exam, R.id.btn_right);
        tap(exam, R.id.btn_right);
        assertEquals("This is already the last question.", ShadowToast.getTextOfLatestToast());
        // Three steps left return from question 4 to question 1, whose answer is still shown.
        for (int n = 0; n < 3; n++) {
            tap(exam, R.id.btn_left);
        }
        assertEquals(View.VISIBLE, exam.findViewById(R.id.correct_answer).getVisibility());
        assertEquals("Correct answer: C", text(exam, R.id.correct_answer));
    }

    @Test
    public void questionPictureOpensAZoomablePreview() throws Exception {
        Activity main = startApp();
        pickLibrary(main, "Exercises");
        ExamActivity exam = openExam(main);
        View picture = exam.findViewById(R.id.question_img);
        assertEquals(View.VISIBLE, picture.getVisibility());

        picture.performClick();
        Activity preview = follow(exam);
        // The picture is passed to the preview by its asset path in the "assetImage" extra.
        assertEquals("repos/pic/1/shapes.png", preview.getIntent().getStringExtra("assetImage"));
        ExtendedImageView image = preview.findViewById(R.id.image_view);
        // Idling lets the image view lay out and size its bitmap before the width is measured.
        shadowOf(Looper.getMainLooper()).idle();
        int before = shown(image).getWidth();
        // One zoom-in widens the shown bitmap, and two zoom-outs bring it below the starting
        // width.
        preview.findViewById(R.id.zoom_in).performClick();
        assertTrue(shown(image).getWidth() > before);
        preview.findViewById(R.id.zoom_out).performClick();
        preview.findViewById(R.id.zoom_out).performClick();
        assertTrue(shown(image).getWidth() < before);

        View zoom = preview.findViewById(R.id.zoom_layout);
        // The zoom controls are hidden between 1.9 and 2.1 seconds after the last zoom tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, zoom.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, zoom.getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void previewPinchesWithAnyFingersAndZoomsANewLargePictureNoSmaller() throws Exception {
        // The preview is started directly with the same extra the exam passes, on a 1280×800 dp
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("assetImage", "repos/pic/1/shapes.png");
        ExtendedImageView image = start(intent).findViewById(R.id.image_view);
        shadowOf(Looper.getMainLooper()).idle();
        int before = shown(image).getWidth();
        // a second finger after the first was lifted and put down again: pointer ids 1 and 2
        pinch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        pinch(image, MotionEvent.ACTION_MOVE, 50, 250);
        assertTrue(shown(image).getWidth() > before);

        // A 4000×1000 bitmap is wider than the view, so it is fitted to the view's width, and
        // zooming in must not make it smaller.
        image.setImageBitmap(Bitmap.createBitmap(4000, 1000, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        int fitted = shown(image).getWidth();
        assertEquals(image.getWidth(), fitted);
        ((View) image.getParent()).findViewById(R.id.zoom_in).performClick();
        assertTrue(shown(image).getWidth() >= fitted);
    }

    private static void pinch(View view, int action, float x0, float x1) {
        // Builds a two-finger event at y 100 with pointer ids 1 and 2 and the given x values.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i + 1;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = i == 0 ? x0 : x1;
            points[i].y = 100;
        }
        // The arguments after the coordinates are metaState 0, buttonState 0, precision 1×1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static Bitmap shown(ExtendedImageView image) throws Exception {
        // Reads the private mCurBitmap, the bitmap being drawn, whose width reflects the current
        // zoom.
        Field f = ExtendedImageView.class.getDeclaredField("mCurBitmap");
        f.setAccessible(true);
        return (Bitmap) f.get(image);
    }
}
