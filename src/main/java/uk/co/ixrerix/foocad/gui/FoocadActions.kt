/*
 * Declares the program's named user actions as one singleton, each built by define from an id, a
 * display label and, optionally, a key combination. A trailing block can set extra properties such
 * as an icon, tint, tooltip or more shortcuts. Properties initialise in declaration order when the
 * object is first used. Several entries reuse an action object defined elsewhere instead of
 * defining a new one, so one action can be reached under two names.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.text.FindAndReplaceActions

object FoocadActions : Actions() {

    val ESCAPE = define("escape", "Escape", Key.ESCAPE.noMods())

    /**
     * FILE has a label but no key combination, as do the other bare entries such as EDIT, VIEW,
     * DOCKS, SETTINGS, HELP, EXTENSIONS and BUILD.
     */
    val FILE = define("file", "File")
    val FILE_OPEN = define("file_open", "Open", Key.O.control())
    val FILE_SAVE = define("file_save", "Save", Key.S.control())
    /**
     * Adding shift to Control+S gives Save As its own combination apart from Save; the same
     * Control versus Control+Shift pairing separates New from New OpenSCAD File.
     */
    val FILE_SAVE_AS = define("file_save_as", "Save As", Key.S.control().shift())
    val FILE_RECENT = define("file_recent", "Open Recent")
    val FILE_NEW = define("file_new", "New FooCAD Script", Key.N.control())
    val FILE_NEW_SCAD = define("file_new_scad", "New OpenSCAD File", Key.N.control().shift())

    val TAB_CLOSE = define("tab_close", "Close Tab", Key.W.control())
    val TAB_DUPLICATE = define("tab_duplicate", "Duplicate Tab")
    val TAB_REOPEN = define("tab_reopen", "Reopen Closed Tab")

    val FILE_RENAME = define("file_rename", "Rename …")
    val FILE_COPY = define("file_copy", "Copy …")
    val FILE_DELETE = define("file_delete", "Delete …")
    val FILE_BROWSE = define("file_browse", "Browse Folder")
    val FILE_TERMINAL = define("file_terminal", "Open Terminal")
    val FILE_CLEAN = define("file_clean", "Clean Intermediate Files")

    val EDIT = define("edit", "Edit")
    val EDIT_UNDO = define("edit_undo", "Undo", Key.Z.control())
    /**
     * The trailing block adds Control+Y to additionalKeyCombinations, so Redo answers to both
     * Control+Shift+Z and Control+Y.
     */
    val EDIT_REDO = define("edit_redo", "Redo", Key.Z.control().shift()) {
        additionalKeyCombinations.add(Key.Y.control())
    }

    /**
     * Find and Replace are the action objects from FindAndReplaceActions, not new definitions, so
     * their labels and shortcuts come from that library and anything attached through either name
     * is attached to the same action.
     */
    val EDIT_FIND = FindAndReplaceActions.SHOW_FIND
    val EDIT_REPLACE = FindAndReplaceActions.SHOW_REPLACE
    val EDIT_GOTO = define("edit_goto", "Go to", Key.G.control())
    val JUMP_TO_ERROR = define("jump_to_error", "Jump to Error", Key.E.control())

    val VIEW = define("view", "View")
    /**
     * The splits use Control+Shift+2 and Control+2, which differ from Alt+2 for the log by their
     * modifiers.
     */
    val VIEW_TOGGLE_SPLIT_HORIZONTAL = define("view_split_horizontal", "Split Horizontal", Key.DIGIT_2.control().shift())
    val VIEW_TOGGLE_SPLIT_VERTICAL = define("view_split_vertical", "Split Vertical", Key.DIGIT_2.control())
    /**
     * Alt plus a digit toggles a panel: 1 for the customiser, 2 for the log, 3 for the job queue,
     * 4 for model extensions and 5 for the node inspector.
     */
    val VIEW_CUSTOMISER_TOGGLE = define("view_customiser", "Customiser", Key.DIGIT_1.alt()) {
        iconName = "customiser"
        tinted = true
    }
    val VIEW_LOG_TOGGLE = define("view_log", "Log", Key.DIGIT_2.alt())
    val VIEW_JOB_QUEUE_TOGGLE = define("view_job_queue", "Job Queue", Key.DIGIT_3.alt())
    val VIEW_PROCESS_EXTENSIONS_TOGGLE = define("view_model_extensions", "Model Extensions", Key.DIGIT_4.alt())
    val VIEW_NODE_INSPECTOR_TOGGLE = define("node_inspector", "Node Inspector", Key.DIGIT_5.alt())
    val VIEW_CUSTOMISER_TOOLBAR = define("view_customiser_toolbar", "Customiser Toolbar", Key.C.alt()) {
        iconName = "customiser"
        tinted = true
    }
    val VIEW_SLICER_PROPERTIES = define("view_slicer_properties", "View Slicer Properties")
    val VIEW_PARTS_LIST = define("view_parts_list", "View Parts List")
    val VIEW_BOM = define("view_bom", "View Bill of Materials")

    /**
     * The dock toggles. Log, Job Queue, Model Extensions (the post-processing dock) and Node
     * Inspector are the VIEW_*_TOGGLE actions above under their dock names.
     */
    val DOCKS = define("docks", "Docks")
    /**
     * These aliases must stay below the VIEW_* definitions they point to, because object
     * properties initialise in declaration order and an earlier reference would not yet hold the
     * action.
     */
    val DOCK_LOG_TOGGLE = VIEW_LOG_TOGGLE
    /**
     * Places, Extensions and Pieces have no VIEW_* counterpart, so they get their own actions with
     * no key combination.
     */
    val DOCK_PLACES_TOGGLE = define("dock_places", "Places")
    val DOCK_POST_PROCESSING_TOGGLE = VIEW_PROCESS_EXTENSIONS_TOGGLE
    val DOCK_EXTENSIONS_TOGGLE = define("dock_extensions", "Extensions")
    val DOCK_PIECES_TOGGLE = define("dock_pieces", "Pieces")
    val DOCK_JOB_QUEUE_TOGGLE = VIEW_JOB_QUEUE_TOGGLE
    val DOCK_NODE_INSPECTOR_TOGGLE = VIEW_NODE_INSPECTOR_TOGGLE

    val JOB_STOP = define("job_stop", "Stop Job", Key.J.control().shift())

    val SETTINGS = define("setting", "Settings")
    val SETTINGS_GENERAL = define("settings_general", "General Settings", Key.G.control().shift()) {
        tinted = true
    }
    val SETTINGS_SLICER = define("settings_slicer", "Slicer Settings", Key.L.control().shift()) {
        tinted = true
    }

    val HELP = define("help", "Help")

    val EXTENSIONS = define("extensions", "Extensions")
    val EXTENSIONS_RELOAD = define("extensions_reload", "Reload Extensions")

    val BUILD = define("build", "Build")
    /**
     * F5, F6 and F7 with no modifiers build SCAD, STL and GCode in that order, matching F9, F10
     * and F11, which later open or view the same three outputs.
     */
    val BUILD_SCAD = define("build_scad", "Build SCAD", Key.F5.noMods())
    val BUILD_STL = define("build_stl", "Build STL", Key.F6.noMods())
    val BUILD_GCODE = define("build_gcode", "Build GCode", Key.F7.noMods())

    val BUILD_BOM = define("build_bom", "Build Bill of Materials")
    val BUILD_PARTS = define("build_parts", "Build Parts")

    val FILE_UPLOAD = define("file_upload", "Upload to Printer", Key.U.control())
    val FILE_PRINT = define("file_print", "Print Model", Key.P.control())

    /**
     * F9, F10 and F11 alone open each generated file with the preferred application, while Shift
     * with the same key views it in a new tab, as each pair's tooltips state.
     */
    val OPEN_GENERATED_SCAD = define("open-scad", "Preview in OpenSCAD", Key.F9.noMods()) {
        tooltip = "Open .scad file with preferred application"
        iconName = "openscad"
    }

    val OPEN_GENERATED_STL = define("open-stl", "Open STL File", Key.F10.noMods()) {
        tooltip = "Open .stl file with preferred application"
        iconName = "stl"
    }

    val OPEN_GENERATED_GCODE = define("open-gcode", "Open GCode File", Key.F11.noMods()) {
        tooltip = "Open .gcode file with preferred application"
        iconName = "gcode"
    }

    /**
     * Open Parts File shares the openscad icon with the SCAD actions but has no key combination.
     */
    val OPEN_PARTS = define("open_parts", "Open Parts File") {
        tooltip = "Open the parts .scad file with preferred application"
        iconName = "openscad"
    }

    val VIEW_GENERATED_SCAD = define("view-scad", "View SCAD File", Key.F9.shift()) {
        tooltip = "View .scad file in a new tab"
        iconName = "openscad"
    }

    val VIEW_GENERATED_STL = define("view-stl", "View STL File", Key.F10.shift()) {
        tooltip = "View .stl file in a new tab"
        iconName = "stl"
    }

    val VIEW_GENERATED_GCODE = define("view-gcode", "View GCode File", Key.F11.shift()) {
        tooltip = "View .gcode file in a new tab"
        iconName = "gcode"
    }
}
