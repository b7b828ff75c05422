/*
 * Builds a one-page data-entry form for an advanced control from the fields of its data source.
 * Each visible field without a relationship gets a label and an input chosen by field type, and
 * each is registered in the Config control map so that later builds reuse it by id. The controls
 * list stays null until getControl(config) runs, so getPages and getControlByControlId depend on
 * that call coming first. The single submit action is built lazily from the submission type. Rows
 * are laid out twice: as frames, using a running y offset, and as constraints that chain each
 * row's top to the control above it.
 */
package com.solrafen.snappii.config.controls.dynamic;

import android.widget.ImageView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdvancedControlDefaultForm extends BaseDynamicUniversalForm implements DynamicControl {

    /**
     * Transient, so it is not serialized. Every method that reads the data source id, constraints
     * or actions depends on it being set through the three-argument constructor.
     */
    private transient AdvancedControl advancedControl;

    private SnappiiFrame frame;
    private List<Control> controls;
    private List<Constraint> constraints;

    /**
     * Created on first use by getActions or getDataSourceAction, and then shared by both.
     */
    private FormAction action;

    private DataSourceEnums.SubmissionType submissionType;

    private String controlId;

    /**
     * Frame heights for labels and inputs. LABEL_OFFSET is the gap after a label, and OFFSET gives
     * the 5-unit side margins (OFFSET / 2), the width reduction of 10, and the gap after each
     * input.
     */
    private static final int LABEL_HEIGHT = 16;
    private static final int FIELD_HEIGHT = 26;
    private static final int LABEL_OFFSET = 1;

    private static final int OFFSET = 10;

    /**
     * Dereferences advancedControl at once, so it must not be null. The form's own constraints are
     * those of the advanced control, and init gives it a zero-sized frame.
     */
    public AdvancedControlDefaultForm(AdvancedControl advancedControl,
                                      DataSourceEnums.SubmissionType submissionType, String controlId) {
        this.advancedControl = advancedControl;
        this.submissionType = submissionType;
        this.controlId = controlId;
        this.constraints = advancedControl.getConstraints();
        init();
    }

    /**
     * Leaves every field null, including frame, because init is not run here.
     */
    public AdvancedControlDefaultForm() {

    }

    private void init() {
        frame = new SnappiiFrame(0, 0, 0, 0);
    }

    /**
     * ADD maps to 1, and any other submission type, including null, maps to 2.
     */
    private void initDataSourceAction() {
        action = AdvancedControlAction.from(advancedControl,
                submissionType == DataSourceEnums.SubmissionType.ADD ? 1 : 2);
    }

    @Override
    public SnappiiFrame getFrame() {
        return frame;
    }

    /**
     * Builds a new single page on each call. It is titled with the inherited title and holds the
     * controls list, which is still null if getControl has not run yet.
     */
    @Override
    public List<SnappiiPage> getPages() {
        return Collections.singletonList(new SnappiiPage(getTitle(), controls));
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public int getControlViewType() {
        return 1;
    }

    /**
     * Returns null while controls has not been generated. Otherwise it returns the first control
     * whose id matches, scanning while holding the list's lock. controlId must not be null because
     * equals is called on it.
     */
    @Override
    public Control getControlByControlId(String controlId) {
        List<Control> controls = this.controls;
        if (controls == null) {
            return null;
        }
        Control result = null;
        synchronized (controls) {
            for (Control control : this.controls) {
                if (controlId.equals(control.getControlId())) {
                    result = control;
                }
                if (result != null) {
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    /**
     * Generates the controls only on the first call; later calls keep them even when given a
     * different config. It always returns the form itself.
     */
    @Override
    public Control getControl(Config config) {
        if (controls == null) {
            controls = generateControls(config);
        }
        return this;
    }

    @Override
    public int getSubmitButtonType() {
        return 32;
    }

    @Override
    public boolean isShowSubmitButton() {
        return true;
    }

    @Override
    public boolean isShowClearButton() {
        return true;
    }

    /**
     * Always a single-element list holding the same lazily built action that getDataSourceAction
     * returns.
     */
    @Override
    public List<FormAction> getActions() {
        if (this.action == null) {
            initDataSourceAction();
        }
        return Collections.singletonList(action);
    }

    @Override
    public FormAction getDataSourceAction() {
        if (this.action == null) {
            initDataSourceAction();
        }
        return action;
    }

    @Override
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        return UniversalForm.ActionAfterSubmit.CLOSE;
    }

    /**
     * Walks the data source fields in the map's iteration order. For each field it adds a label
     * control and then an input control to the result, so the list alternates label, input. When a
     * control with the derived id already exists in config, that control is added as is and no
     * frame, constraint or y update is made for it.
     */
    private List<Control> generateControls(Config config) {
        DataSource dataSource = config.getDataSourceById(getDataSourceId());
        Map<String, DataField> fields = dataSource.getFields();
        List<Control> result = new ArrayList<>();

        List<String> fieldsWithRelation = RelationshipUtils.getFieldsWithRelations(dataSource);
        // With a canvas width of 320, formWidth is 310. Frame y starts at 5, and topTarget starts
        // at the parent so that the first label binds to the form's top.
        double width = config.getCanvasSettings().getWidth();
        String topTarget = "parent";
        int formWidth = (int) (width - OFFSET);
        double y = 5;
        for (Map.Entry<String, DataField> entry : fields.entrySet()) {
            DataField field = entry.getValue();
            // Hidden fields and fields that take part in a relationship get neither a label nor an
            // input.
            if (field.isHidden() || fieldsWithRelation.contains(field.getId())) {
                continue;
            }
            // Ids are derived from the form id and the field id, so building the form again for
            // the same field finds the same controls in config.
            String labelId = getControlId() + "-" + field.getId() + "-label";
            SnappiiButton labelControl = (SnappiiButton) config.getControlById(labelId);
            if (labelControl == null) {
                labelControl = new SnappiiButton();
                labelControl.setControlId(labelId);
                SnappiiFrame labelFrame = new SnappiiFrame(y, 5, formWidth, LABEL_HEIGHT);
                // A label moves y down by 16 + 1 = 17. From y = 5, the first input's frame starts
                // at 22.
                y = y + LABEL_HEIGHT + LABEL_OFFSET;

                labelControl.setFrame(labelFrame);
                List<Constraint> constraints = new ArrayList<>();
                constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                        Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                // The first label binds its top to the parent's top with a margin of 5. Later
                // labels bind to the bottom of topTarget with OFFSET / 5 * 4, which is 8 in
                // integer arithmetic.
                constraints.add(
                        new Constraint(Constraint.ConstraintType.TOP, topTarget,
                                topTarget.equals("parent") ? Constraint
                                        .BindedProperty.TOP
                                        : Constraint.BindedProperty.BOTTOM, topTarget.equals
                                ("parent") ? OFFSET / 2 : OFFSET / 5 * 4, 1f));
                constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                        "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1f));
                labelControl.setConstraints(constraints);
                // Frame and constraints are set on a plain button first; a Label is then built
                // from it and replaces it as the control that is configured, registered and
                // returned.
                Label labelView = new Label(labelControl);
                labelControl = labelView;
                labelView.setText(field.getName());
                labelView.setTextAlignment("left");
                labelView.setFontSize(config.getInitTextSize());
                labelView.setColor(SnappiiApplication.getAppTheme().getForegroundColor());
                config.addControlToControlMap(labelControl);
            }

            result.add(labelControl);
            // From here on, the input binds below this label. If the input is reused from config,
            // topTarget stays on the label, so the next label binds below this label rather than
            // below the input.
            topTarget = labelId;
            String controlId = getControlId() + "-" + field.getId() + "-input";
            // A cast is applied to whatever config returns for this id, so any control registered
            // under it must be a SnappiiButton.
            SnappiiButton control = (SnappiiButton) config.getControlById(controlId);
            if (control == null) {
                String fieldType = field.getFieldType();
                int height;

                // The field type picks the input. The checks run in this order: location, boolean,
                // image, video, date types recognised by DateTimeUtils, photoset, audio, and then
                // a text input for everything else.
                if ("location".equals(fieldType)) {
                    LocationInput locationInput = new LocationInput();
                    control = locationInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    // labelId always ends in -label, so it never equals parent. Every input
                    // therefore binds to the bottom of its label with a margin of 13.
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    // Media-style inputs (location, image, video, photoset, audio) get a fixed
                    // height of 4 * 26 = 104 in both frame and constraint.
                    height = 4 * FIELD_HEIGHT;
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null,
                            height, 1f));
                    locationInput.setConstraints(constraints);
                    locationInput.setLocationFieldId(FieldId.fromDataField(field));
                    locationInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if ("boolean".equals(fieldType)) {
                    BooleanInput booleanInput = new BooleanInput();
                    control = booleanInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    height = FIELD_HEIGHT;
                    // Boolean, date and text inputs size their constraint height to their content,
                    // while their frame uses the 26-unit field height.
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1f));
                    booleanInput.setConstraints(constraints);
                    booleanInput.setFieldId(FieldId.fromDataField(field));
                    booleanInput.setYesLabel("ON");
                    booleanInput.setNoLabel("OFF");
                    booleanInput.setYesValue("true");
                    booleanInput.setNoValue("false");

                } else if ("image".equals(fieldType)) {
                    PhotoInput photoInput = new PhotoInput();
                    control = photoInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    height = 4 * FIELD_HEIGHT;
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null,
                            height, 1f));
                    photoInput.setConstraints(constraints);
                    photoInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    photoInput.setFieldId(FieldId.fromDataField(field));
                    photoInput.setAllowedActions(3);
                    photoInput.setAllowMemos(true);

                } else if ("video".equals(fieldType)) {
                    VideoInput videoInput = new VideoInput();
                    control = videoInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    height = 4 * FIELD_HEIGHT;
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null,
                            height, 1f));
                    videoInput.setConstraints(constraints);
                    videoInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    videoInput.setFieldId(FieldId.fromDataField(field));

                } else if (DateTimeUtils.isDateDataField(fieldType)) {
                    DatetimeInput datetimeInput = new DatetimeInput();
                    control = datetimeInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    height = FIELD_HEIGHT;
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1f));
                    datetimeInput.setConstraints(constraints);
                    datetimeInput.setFormat(DateTimeUtils.convertDataFieldTypeToDateType(fieldType));
                    datetimeInput.setFieldId(FieldId.fromDataField(field));

                } else if ("photoset".equals(fieldType)) {
                    MultiplePhotoInput multiplePhotoInput = new MultiplePhotoInput();
                    control = multiplePhotoInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    height = 4 * FIELD_HEIGHT;
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null,
                            height, 1f));
                    multiplePhotoInput.setConstraints(constraints);
                    multiplePhotoInput.setFieldId(FieldId.fromDataField(field));
                    multiplePhotoInput.setAllowedActions(3);
                    multiplePhotoInput.setPermissions(14);
                    multiplePhotoInput.setAllowMemos(true);

                } else if ("audio".equals(fieldType)) {
                    AudioInput audioInput = new AudioInput();
                    control = audioInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    height = 4 * FIELD_HEIGHT;
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null,
                            height, 1f));
                    audioInput.setConstraints(constraints);
                    audioInput.setFieldId(FieldId.fromDataField(field));

                } else { //Text field
                    TextInput textInput = new TextInput();
                    control = textInput;

                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                            Constraint.BindedProperty.LEFT, OFFSET / 2, 1f));
                    constraints.add(
                            new Constraint(Constraint.ConstraintType.TOP, labelId,
                                    labelId.equals("parent") ? Constraint
                                            .BindedProperty.TOP
                                            : Constraint.BindedProperty.BOTTOM, labelId.equals
                                    ("parent") ? OFFSET / 2 : 13, 1f));
                    constraints.add(new Constraint(Constraint.ConstraintType.WIDTH,
                            "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1f));
                    height = FIELD_HEIGHT;
                    constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1f));
                    textInput.setConstraints(constraints);
                    textInput.setFieldId(FieldId.fromDataField(field));
                    textInput.setDefaultValue("");
                    // Only the numeric type switches a text input to number data; every other
                    // unmatched type stays plain text.
                    if ("numeric".equals(fieldType)) {
                        textInput.setDataType(DataType.NUMBER);
                    }
                }
                // This cast requires every input type chosen above to be a FormInput.
                FormInput formControl = (FormInput) control;
                formControl.setFrame(new SnappiiFrame(y, 5, formWidth, height));
                // An input moves y by its height plus 10. A text input placed at 22 leaves y at
                // 58, and a photo input there would leave it at 136.
                y = y + height + OFFSET;

                formControl.setControlId(controlId);
                // the edit form's inputs show the record's values
                formControl.setEnableAutoFill(submissionType != DataSourceEnums.SubmissionType.ADD);
                // The next label binds below this input because the input was just created.
                topTarget = controlId;
                config.addControlToControlMap(control);
            }
            result.add(control);
        }
        return result;
    }

    /**
     * Relies on advancedControl, which is set only by the three-argument constructor.
     */
    private int getDataSourceId() {
        return advancedControl.getDataSourceId();
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }

}
