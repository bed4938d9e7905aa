package lanvito.buddy.helperclasses;

/**
 * The "please wait" dialog shown while an upload runs.
 */
public class UploadProgressDialogFragment extends ProgressDialogFragment {
}
