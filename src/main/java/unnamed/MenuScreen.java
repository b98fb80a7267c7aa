/*
 * Runs the title and menu flow as a state machine kept in the public byte state. The constructor
 * loads images, sprites and the wrapped help and about text, then starts in LOADING. handleKey
 * moves between states and writes shared save and progress fields in GameData, GameProgress and
 * MapCache, and it starts a game or ends the MIDlet through Main.self. paint draws only the
 * current state each frame and also runs the loading animation, which switches LOADING to
 * SHOW_MAIN without any key press. Both methods share selectedIndex, cardCursor and scrollOffset,
 * so the next paint draws whatever a key press left in them.
 */
package unnamed;

import com.Main;
import com.SceneCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Menu screen state machine. handleKey changes state, and paint draws exactly one state per frame.
 */
public final class MenuScreen {

    // ========== State constants ==========
    public static final byte SHOW_CARDS = 1;
    public static final byte SHOW_SOUND = 3;
    public static final byte SHOW_ABOUT = 4;
    public static final byte SHOW_HELP = 5;
    /**
     * SHOW_MAIN is 0, but the constructor starts in LOADING; paint moves to SHOW_MAIN after the
     * loading bar has held its last frame for 500 ms.
     */
    public static final byte SHOW_MAIN = 0;
    public static final byte CONFIRM_RESTART = 7;
    public static final byte SHOW_COVER = 8;
    public static final byte LOADING = 9;
    public static final byte CONFIRM_EXIT = 10;
    public static final byte CONFIRM_EXIT2 = 11;
    /**
     * In SMS_PROMPT, CANCEL goes back to SHOW_CARDS and SELECT calls SmsOrderScreen.show. SELECT
     * does not change state here.
     */
    public static final byte SMS_PROMPT = 12;

    // ========== Constants ==========
    private static final int HELP_HEADER_LINES = 2;
    /**
     * Key codes 1 and 6 scroll the help and about text. The card grid reads the same two codes,
     * written as literals, to move up or down a row.
     */
    private static final int SCROLL_UP = 1;
    private static final int SCROLL_DOWN = 6;

    // ========== Loaded images ==========
    private Image muenImage;
    private Image cardImage;
    private Image cardSelectImage;
    private Image cardOpenImage;
    private Image starImage;
    /**
     * Two-frame icon sheet. The restart dialog draws both frames, and the sound, help and about
     * screens draw frame 0 alone.
     */
    private Image xoImage;
    /**
     * Icon sheet for the help screen. Each item icon is a 16x16 cell from a grid six cells wide.
     */
    private Image mapBackground;
    private Image coverImage;
    /**
     * Drawn centred on black in CONFIRM_EXIT2, between the two soft-key labels.
     */
    private Image exitImage;
    /**
     * Two-frame sheet for the arrows on either side of the main-menu item.
     */
    private Image arrowImage;

    // ========== Animation objects ==========
    private SpriteAnimation mainMenu;
    /**
     * Side panels on the card screen. Their positions are rewritten when the card screen is
     * entered through the continue item and restored when CANCEL leaves it.
     */
    private SpriteAnimation leftPanel;
    private SpriteAnimation rightPanel;
    private SpriteAnimation subMenu;
    private SpriteAnimation volumeBar;
    private SpriteAnimation confirmDialog;
    /**
     * Built on every init call. The other sprites are built only while their field is still null.
     */
    private SpriteAnimation loadingBar;

    // ========== State fields ==========
    public byte state; // current menu state
    /**
     * Ranges from 0 to 6 on the main menu. Index 2 has no mainMenu frame, so items 3 to 6 use
     * frames 2 to 5.
     */
    private byte selectedIndex; // currently selected menu item
    /**
     * Zero-based card index. The arrow keys keep it between 0 and GameProgress.maxLevel - 1. It is
     * not reset when the grid is left, so returning to the grid starts on the last card chosen.
     */
    private byte cardCursor; // cursor position in card selection grid

    private String[] helpLines; // wrapped help text lines
    private String[] itemDescLines; // wrapped item description lines
    private String[] aboutLines; // wrapped about text lines

    /**
     * Counted from the first item-description line, not from the top of the help text. paint adds
     * the two header rows and the help lines on top.
     */
    private short[] itemIndices; // starting line of each item description
    private byte visibleLineCount; // visible line count for scrolling text
    /**
     * The help and about screens share this offset. CANCEL sets it back to 0, so whichever screen
     * opens next starts at the top.
     */
    private byte scrollOffset; // current scroll offset for help/about text
    /**
     * Includes the two header rows drawn on the help screen, so the help scroll limit covers them.
     */
    private short totalLineCount; // total line count (help + items)
    private long startTime; // timestamp used for loading animation timing

    /**
     * init runs first, so every image, sprite and text table exists before the first paint or key
     * press. startTime is then set for the first 500 ms wait of the loading animation.
     */
    public MenuScreen() {
        init();
        startTime = System.currentTimeMillis();
        state = LOADING;
    }

    /**
     * Builds everything the menu draws. Images and most sprites sit behind null checks. The about,
     * help and item text tables, the item start rows and the scroll limits are computed here. The
     * constructor is the only caller shown.
     */
    private void init() {
        // Reset selection
        selectedIndex = 0;

        // Load shared images (only once)
        if (muenImage == null) {
            // All seven images share the single guard on muenImage, so they load together or not
            // at all.
            muenImage = ImageLoader.load("/pic/muenImg.png");
            starImage = ImageLoader.load("/pic/star.png");
            xoImage = ImageLoader.load("/pic/xo.png");
            mapBackground = ImageLoader.load("/map/image/LV7BG.png");
            coverImage = ImageLoader.load("/pic/cover.png");
            exitImage = ImageLoader.load("/exit.png");
            arrowImage = ImageLoader.load("/jt.png");
        }

        // Load card images (only once)
        if (cardImage == null) {
            // The card images have their own guard, on cardImage.
            cardImage = ImageLoader.load("/pic/cardImg.png");
            cardSelectImage = ImageLoader.load("/pic/cardChos.png");
            cardOpenImage = ImageLoader.load("/pic/cardOpen.png");
        }

        // Create loading bar animation (centered)
        loadingBar = DrawUtil.createSprite("lhj", 0, 0,
                SceneCanvas.instance.getWidth() >> 1, SceneCanvas.instance.getHeight() >> 1);

        // Create UI animations (only once)
        if (mainMenu == null) {
            // Model-specific panel positions
            if (Config.deviceModel.equals("N5800")) {
                // Both branches place mainMenu 20 px above the bottom centre. Only the side-panel
                // positions differ between the single named model and the rest.
                mainMenu = DrawUtil.createSprite("UI", 3, 0,
                        SceneCanvas.instance.getWidth() >> 1, SceneCanvas.instance.getHeight() - 20);
                // 0x61, 0x157 equal 97, 343, and 0x2C, 0x134 below equal 44, 308. CANCEL on the
                // card screen restores exactly these numbers, so a change to one pair needs the
                // same change to the other.
                leftPanel = DrawUtil.createSprite("UI", 4, 0, 0x61, 0x157);
                rightPanel = DrawUtil.createSprite("UI", 5, 0,
                        SceneCanvas.instance.getWidth() - 97, 0x157);
            } else {
                mainMenu = DrawUtil.createSprite("UI", 3, 0,
                        SceneCanvas.instance.getWidth() >> 1, SceneCanvas.instance.getHeight() - 20);
                leftPanel = DrawUtil.createSprite("UI", 4, 0, 0x2C, 0x134);
                rightPanel = DrawUtil.createSprite("UI", 5, 0,
                        SceneCanvas.instance.getWidth() - 44, 0x134);
            }

            // The dialog is centred horizontally at y 0x9E (158), whatever the screen height.
            confirmDialog = DrawUtil.createSprite("UI", 8, 0,
                    SceneCanvas.instance.getWidth() >> 1, 0x9E);
        }

        // Swap panel positions for specific phone models
        short tmpOffset = leftPanel.offsetX;
        // For the six listed models only the x offsets of the two panels trade places. The same
        // six-model test is repeated wherever the panels are moved, and paint uses it to decide
        // which corner each soft-key label goes in.
        if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
            leftPanel.offsetX = rightPanel.offsetX;
            rightPanel.offsetX = tmpOffset;
        }

        // Create submenu/volume bar animations
        if (subMenu == null) {
            // The submenu frame and the volume bar share one anchor, 10 px above the centre of the
            // screen.
            subMenu = DrawUtil.createSprite("UI", 9, 0,
                    SceneCanvas.instance.getWidth() >> 1, (SceneCanvas.instance.getHeight() >> 1) - 10);
            volumeBar = DrawUtil.createSprite("UI", 0, 0,
                    SceneCanvas.instance.getWidth() >> 1, (SceneCanvas.instance.getHeight() >> 1) - 10);
        }

        // Load about text
        String aboutRaw = DrawUtil.readResource("/about.txt");
        // The about text is wrapped at a fixed 170 px whatever the screen width. The help text
        // below depends on the screen width.
        String sections = DrawUtil.splitSection(aboutRaw, "about:", "aboutEnd");
        aboutLines = DrawUtil.wrapText(sections, "\r\n", 170);

        // Load help text
        String helpRaw = DrawUtil.readResource("/bin/help.txt");
        sections = DrawUtil.splitSection(helpRaw, "help:", "helpEnd");

        // The wrap width starts at the canvas width, is capped at 240, and is forced to 176 for
        // one model. Help lines then lose 60 px, and item lines lose a further 20 px to match the
        // 20 px indent paint gives them. A 320 px screen gives 240, then 180 for help lines and
        // 160 for item lines.
        int maxWidth = SceneCanvas.instance.getWidth();
        if (SceneCanvas.instance.getWidth() > 240) {
            maxWidth = 240;
        }
        if (Config.deviceModel.equals("E62")) {
            maxWidth = 176;
        }

        final int lineWidth = maxWidth - 60;
        helpLines = DrawUtil.wrapText(sections, "\r\n", lineWidth);

        // The whole item section is wrapped as one block, and paint draws that block. The per-item
        // split below wraps the same text again only to count rows.
        sections = DrawUtil.splitSection(helpRaw, "item:", "itemEnd");
        itemDescLines = DrawUtil.wrapText(sections, "\r\n", lineWidth - 20);

        // Splits the item section at tab characters, one entry per item. Each entry is wrapped at
        // itemWidth, which equals lineWidth - 20, the width used for the block above.
        String[] itemTexts = DrawUtil.splitSection(helpRaw, "item:", "itemEnd", "\t");
        int itemWidth = maxWidth - 60 - 20;
        int currentLine = 0;

        // Specific item indices to use for display names
        short[] nameIndices = new short[] { 0, 1, 3, 4, 5, 8 };
        // Evaluated once before the loop, so the shared GameData.messageTexts table is filled only
        // while it is still null. Only entries 0, 1, 3, 4, 5 and 8 are kept, in that order.
        boolean needsNames = (GameData.messageTexts == null);

        // Each pass records the row where an item starts, then adds that item's wrapped line
        // count. Three items that wrap to 2, 3 and 1 lines give itemIndices 0, 2 and 5.
        for (int i = 0; i < itemTexts.length; ++i) {
            // Build item name table from selected indices
            if (needsNames && DrawUtil.contains(nameIndices, i)) {
                GameData.messageTexts = DrawUtil.appendItem(GameData.messageTexts, itemTexts[i]);
            }

            // Wrap item text and record starting line
            String[] wrappedLines = DrawUtil.wrapText(itemTexts[i], "\r\n", itemWidth);
            itemIndices = DrawUtil.appendShort(itemIndices, currentLine);
            currentLine += wrappedLines.length;
        }

        // 0xD9 is a fixed 217 px text area divided by the row pitch lineHeight + 1. With a 15 px
        // font that is 217 / 16 = 13 rows. The help clip in paint uses the same row count.
        visibleLineCount = (byte) (0xD9 / (DrawUtil.lineHeight + 1));
        scrollOffset = 0;
        // The two extra rows are the two section headers that paint draws, one above the help
        // lines and one above the item lines.
        totalLineCount = (short) (HELP_HEADER_LINES + helpLines.length + itemDescLines.length);
    }

    // =====================================================================
    // Key handling
    // =====================================================================
    public final void handleKey(int keyCode) {
        // Keys are ignored while loading
        if (state != LOADING) {
            // Key codes are raw values. 2 and 5 step back and forward, 1 and 6 move a row of seven
            // on the card grid, and 8 acts like KeyCodes.SELECT. While loading, every key is
            // dropped, so the menu cannot be reached before paint finishes the loading animation.
            // On the cover, any key opens the main menu.
            if (state == SHOW_COVER) {
                state = SHOW_MAIN;
                return;
            }
            // SELECT here clears more than the fresh-start path in case 0. It also nulls
            // levelStars, reinitialises GameData and deletes stored progress before starting.
            // Other keys leave the dialog open.
            if (state == CONFIRM_RESTART) {
                if (keyCode == KeyCodes.SELECT) {
                    // New game: reset save data
                    GameData.itemUsed = new byte[6];
                    GameData.levelStars = null;
                    MapCache.savedGame = null;
                    GameProgress.maxLevel = 1;
                    GameProgress.currentLevel = 1;
                    GameData.initialize();
                    // The stored progress is deleted only after the in-memory fields are reset,
                    // and newGame runs last.
                    GameProgress.delete();
                    Main.self.newGame();
                    return;
                } else if (keyCode == KeyCodes.CANCEL) {
                    state = SHOW_MAIN;
                    return;
                }
            } else if (state == SHOW_MAIN) {
                // Forward stops at item 6 and back stops at item 0, so the index never wraps.
                if (keyCode == 5) {
                    // Navigate to next item
                    if (selectedIndex < 6) {
                        ++selectedIndex;
                    }
                    // Select animation frame based on item
                    if (selectedIndex < 2) {
                        // Item 2 is drawn as red text in paint, not as a mainMenu frame. Neither
                        // branch runs for it, so the sprite keeps its last frame. Item 4, for
                        // example, shows frame 3.
                        mainMenu.setFrame(selectedIndex);
                        return;
                    } else if (selectedIndex > 2) {
                        mainMenu.setFrame(selectedIndex - 1);
                        return;
                    }
                } else if (keyCode == 2) {
                    // Navigate to previous item
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    }
                    // Select animation frame based on item
                    if (selectedIndex < 2) {
                        // Same frame mapping as forward movement.
                        mainMenu.setFrame(selectedIndex);
                        return;
                    } else if (selectedIndex > 2) {
                        mainMenu.setFrame(selectedIndex - 1);
                        return;
                    }
                } else if (keyCode == 8 || keyCode == KeyCodes.SELECT) {
                    // Confirm selection
                    switch (selectedIndex) {
                        // With no save (levelStars null), the game starts at once after item use,
                        // the saved map and both level counters are reset, with the levels set to
                        // 1. With a save, the restart dialog asks first.
                        case 0: // Start game
                            if (GameData.levelStars == null) {
                                // No save data - start fresh
                                GameData.itemUsed = new byte[6];
                                MapCache.savedGame = null;
                                GameProgress.maxLevel = 1;
                                GameProgress.currentLevel = 1;
                                Main.self.newGame();
                            } else {
                                // Show confirmation dialog
                                state = CONFIRM_RESTART;
                            }
                            return;

                        // Continue needs a save. Without one, the key press does nothing and the
                        // menu stays. The panels are placed on the bottom edge, 32 px in from each
                        // side, then swapped for the six listed models as init does.
                        case 1: // Continue game
                            if (GameData.levelStars == null) {
                                // No save data - do nothing
                                return;
                            }
                            // Setup panel animation for opening
                            leftPanel.offsetX = 32;
                            leftPanel.offsetY = (short) SceneCanvas.instance.getHeight();
                            rightPanel.offsetX = (short) (SceneCanvas.instance.getWidth() - 32);
                            rightPanel.offsetY = (short) SceneCanvas.instance.getHeight();
                            // Swap for specific models
                            short swapTmp = leftPanel.offsetX;
                            if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                                    Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                                    Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                                leftPanel.offsetX = rightPanel.offsetX;
                                rightPanel.offsetX = swapTmp;
                            }
                            // Go to card selection
                            state = SHOW_CARDS;
                            return;

                        // Each try block prints and swallows its own exception, so a failed
                        // platform request still lets destroyApp run. The game thread is stopped
                        // and gameScreen cleared before the request.
                        case 2: // More games
                            // Stop thread, open the more-games page and exit MIDlet
                            Main.self.stopThread();
                            Main.self.sceneCanvas.gameScreen = null;
                            try {
                                Main.self.platformRequest("http://go.example/gcomm1/portal/spchannel.do?url=http://wap.example/wap/s.do?j=3channel");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Main.self.destroyApp(true);
                            } catch (MIDletStateChangeException e) {
                                e.printStackTrace();
                            }
                            return;

                        // The volume bar opens at musicVolume / 20, so volume 60 shows frame 3.
                        // The submenu sprite switches to action 9 and restarts at frame 0.
                        case 3: // Sound settings
                            // Setup animations for volume bar
                            subMenu.setAction(9);
                            subMenu.setFrame(0);
                            volumeBar.setFrame(GameData.musicVolume / 20);
                            // Go to sound settings state
                            state = SHOW_SOUND;
                            return;

                        // Actions 2 and 1 choose the about and help looks of the same submenu
                        // sprite, which restarts at frame 0.
                        case 4: // About
                            // Setup animations for about display
                            subMenu.setAction(2);
                            subMenu.setFrame(0);
                            state = SHOW_ABOUT;
                            return;

                        case 5: // Help
                            // Setup animations for help display
                            subMenu.setAction(1);
                            subMenu.setFrame(0);
                            state = SHOW_HELP;
                            return;

                        // Leaving goes through two screens: CONFIRM_EXIT, then CONFIRM_EXIT2.
                        case 6: // Exit
                            // Go to confirm exit
                            state = CONFIRM_EXIT;
                            return;
                    }
                }
            } else if (state != SHOW_SOUND && state != SHOW_HELP && state != SHOW_ABOUT) {
                // Handles the remaining states: the card grid, both exit screens and the SMS
                // prompt. Keys with no case in a state are ignored.
                if (state == SHOW_CARDS) {
                    // Card selection
                    if (keyCode == KeyCodes.SELECT || keyCode == 8) {
                        // Start selected card level
                        GameProgress.currentLevel = (short) (cardCursor + 1);
                        Main.self.newGame();
                        return;
                    }
                    if (keyCode == KeyCodes.CANCEL) {
                        // Reset panel animation for closing
                        if (Config.deviceModel.equals("N5800")) {
                            // Puts back the positions init gave the panels (97, 343 for the single
                            // named model, otherwise 44, 308) and then reapplies the six-model
                            // swap. This undoes what the continue case set.
                            leftPanel.offsetX = 97;
                            leftPanel.offsetY = 343;
                            rightPanel.offsetX = (short) (SceneCanvas.instance.getWidth() - 97);
                            rightPanel.offsetY = 343;
                        } else {
                            leftPanel.offsetX = 44;
                            leftPanel.offsetY = 308;
                            rightPanel.offsetX = (short) (SceneCanvas.instance.getWidth() - 44);
                            rightPanel.offsetY = 308;
                        }
                        // Swap for specific models
                        short swapTmp = leftPanel.offsetX;
                        if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                                Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                                Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                            leftPanel.offsetX = rightPanel.offsetX;
                            rightPanel.offsetX = swapTmp;
                        }
                        state = SHOW_MAIN;
                        return;
                    }
                    // Moves stay within 0 to maxLevel - 1. A move down a row of 7 happens only if
                    // the target card exists. With maxLevel 10, cursor 2 can go down to 9, while
                    // cursor 3 would need 10 and stays put.
                    if (keyCode == 5) {
                        if (cardCursor < GameProgress.maxLevel - 1) {
                            ++cardCursor;
                        }
                    } else if (keyCode == 2) {
                        if (cardCursor > 0) {
                            --cardCursor;
                        }
                    } else if (keyCode == 6) {
                        if (cardCursor + 7 <= GameProgress.maxLevel - 1) {
                            cardCursor += 7;
                        }
                    } else if (keyCode == 1 && cardCursor >= 7) {
                        // Moving up a row needs a cursor of at least 7, so the cursor never goes
                        // below 0.
                        cardCursor -= 7;
                    }
                } else if (state == CONFIRM_EXIT) {
                    // Confirm exit dialog
                    if (keyCode == KeyCodes.CANCEL) {
                        state = SHOW_MAIN;
                        return;
                    }
                    if (keyCode == KeyCodes.SELECT) {
                        // Go to second exit screen
                        state = CONFIRM_EXIT2;
                        return;
                    }
                } else if (state == CONFIRM_EXIT2) {
                    // Second exit screen
                    if (keyCode == KeyCodes.CANCEL) {
                        // Exit game
                        try {
                            // On the second screen CANCEL quits at once, while SELECT opens the
                            // platform request page before quitting. In both cases an exception
                            // from destroyApp is only printed.
                            Main.self.destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (keyCode == KeyCodes.SELECT) {
                        // Open the more-games page and exit
                        Main.self.stopThread();
                        // Same shutdown order as main-menu item 2: stop the thread, drop
                        // gameScreen, make the request, then destroy the app.
                        Main.self.sceneCanvas.gameScreen = null;
                        try {
                            Main.self.platformRequest("http://go.example/gcomm1/portal/spchannel.do?url=http://wap.example/wap/s.do?j=3channel");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Main.self.destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                } else if (state == SMS_PROMPT) {
                    // SMS prompt
                    if (keyCode == KeyCodes.CANCEL) {
                        state = SHOW_CARDS;
                        return;
                    }
                    if (keyCode == KeyCodes.SELECT) {
                        // SmsOrderScreen is called, and the state stays SMS_PROMPT in this class.
                        SmsOrderScreen.show();
                    }
                }
            } else {
                // Handle CANCEL in submenu states
                if (keyCode == KeyCodes.CANCEL) {
                    // CANCEL leaves the sound, help or about screen. Zeroing scrollOffset here is
                    // what lets help and about share one offset.
                    scrollOffset = 0;
                    state = SHOW_MAIN;
                    return;
                }

                if (state == SHOW_SOUND) {
                    // Volume adjustment
                    if (keyCode == 2) {
                        // Volume moves in steps of 20 between 0 and 100, which gives volumeBar
                        // frames 0 to 5. A key pressed past either end does nothing. Only
                        // GameData.musicVolume changes here; nothing in this class touches the
                        // playing music.
                        if (GameData.musicVolume > 0) {
                            GameData.musicVolume -= 20;
                            volumeBar.setFrame(GameData.musicVolume / 20);
                            return;
                        }
                    } else if (keyCode == 5) {
                        if (GameData.musicVolume < 100) {
                            GameData.musicVolume += 20;
                            volumeBar.setFrame(GameData.musicVolume / 20);
                            return;
                        }
                    }
                } else if (state == SHOW_ABOUT) {
                    // Scroll about text
                    if (keyCode == SCROLL_UP) {
                        if (scrollOffset > 0) {
                            --scrollOffset;
                            return;
                        }
                    } else if (keyCode == SCROLL_DOWN) {
                        // Scrolling down stops once the last about line reaches the bottom row.
                        // With 20 lines and 13 visible rows the offset tops out at 7, which keeps
                        // paint's drawing window inside aboutLines.
                        if (scrollOffset + visibleLineCount < aboutLines.length) {
                            ++scrollOffset;
                            return;
                        }
                    }
                } else if (state == SHOW_HELP) {
                    // Scroll help text
                    if (keyCode == SCROLL_UP) {
                        if (scrollOffset > 0) {
                            --scrollOffset;
                            return;
                        }
                    } else if (keyCode == SCROLL_DOWN) {
                        // Same limit, but against totalLineCount. That count includes the two
                        // headers, so the last item line can reach the bottom row.
                        if (scrollOffset + visibleLineCount < totalLineCount) {
                            ++scrollOffset;
                            return;
                        }
                    }
                }
            }
        }
    }

    // =====================================================================
    // Rendering
    // =====================================================================
    public final void paint(Graphics g) {
        // Black background
        g.setColor(0);
        // Clears the canvas to black, then one state branch draws and returns. The SMS prompt,
        // both exit screens, loading and the cover draw on plain black. The remaining states draw
        // the cover image first.
        g.fillRect(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());

        if (state == SMS_PROMPT) {
            // Activation prompt screen
            g.setColor(0);
            g.fillRect(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
            // The prompt text is wrapped at the screen width less 10 and drawn from (5, 10) at the
            // usual row pitch, lineHeight + 1.
            String smsText = "\u66f4\u591a\u5947\u601d\u5999\u60f3\u7684\u5173\u5361\uff0c\u66f4\u7279\u8272\u7684\u6e38\u620f\u9053\u5177\uff0c\u66f4\u65b0\u9896\u7684\u6e38\u620f\u73a9\u6cd5\uff0c\u8bf7\u6fc0\u6d3b\u6e38\u620f\u3002\u4e1a\u52a1\u540d\u79f0\u300a\u8ff7\u5bab\u593a\u5b9d\u300b\uff0c\u9700400\u70b9\uff08\u4eba\u6c11\u5e014\u5143\uff09\uff0c\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528\uff0c\u5982\u60a8\u66fe\u6fc0\u6d3b\u8fc7\u672c\u6e38\u620f\u5219\u6b64\u6b21\u6fc0\u6d3b\u4e0d\u6263\u8d39\u3002";
            String[] lines = DrawUtil.wrapText(smsText, SceneCanvas.instance.getWidth() - 10);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < lines.length; ++i) {
                g.drawString(lines[i], 5, 10 + (DrawUtil.lineHeight + 1) * i, Graphics.TOP | Graphics.LEFT);
            }

            // Soft key labels
            if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                    Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                    Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                // For the six listed models the two soft-key labels trade corners. Both exit
                // screens apply the same swap.
                g.drawString("\u786e\u5b9a", SceneCanvas.instance.getWidth() - 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("\u53d6\u6d88", 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString("\u53d6\u6d88", SceneCanvas.instance.getWidth() - 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("\u786e\u5b9a", 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        }

        if (state == CONFIRM_EXIT2) {
            // Second exit screen - exit image and soft keys
            g.drawImage(exitImage, SceneCanvas.instance.getWidth() / 2,
                    SceneCanvas.instance.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                    Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                    Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                g.drawString("\u786e\u8ba4", SceneCanvas.instance.getWidth() - 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("\u9000\u51fa", 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString("\u9000\u51fa", SceneCanvas.instance.getWidth() - 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("\u786e\u8ba4", 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        }

        if (state == CONFIRM_EXIT) {
            // Exit confirmation
            g.setColor(0xFFFFFF);
            int cx = SceneCanvas.instance.getWidth() / 2;
            int cy = SceneCanvas.instance.getHeight() / 2;
            // Draw text twice, one pixel apart, for a bold look
            g.drawString("\u786e\u8ba4\u9000\u51fa", cx, cy, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("\u786e\u8ba4\u9000\u51fa", cx + 1, cy, Graphics.BOTTOM | Graphics.HCENTER);
            if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                    Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                    Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                g.drawString("\u662f", SceneCanvas.instance.getWidth() - 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("\u5426", 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString("\u5426", SceneCanvas.instance.getWidth() - 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("\u662f", 1,
                        SceneCanvas.instance.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        }

        // The loading bar waits on frame 0 until 500 ms after construction. It then starts the
        // music if the volume is not 0, and after that steps one frame for every fifth canvas
        // frame. On the last frame it resets startTime and pins the frame there. 500 ms later the
        // state becomes SHOW_MAIN.
        if (state == LOADING) {
            // Loading animation
            loadingBar.paint(g);
            if (loadingBar.getFrameIndex() >= loadingBar.getFrameCount() - 1) {
                loadingBar.setFrame(loadingBar.getFrameCount() - 1);
                if (System.currentTimeMillis() - startTime > 500L) {
                    state = SHOW_MAIN;
                    return;
                }
            } else if (loadingBar.getFrameIndex() == 0) {
                if (System.currentTimeMillis() - startTime > 500L) {
                    loadingBar.nextFrame(true);
                    // play music if volume != 0
                    if (GameData.musicVolume != 0) {
                        Main.self.playMusic("/joy_sound.mid", 1, GameData.musicVolume);
                    }
                }
            } else if (SceneCanvas.instance.frameIndex % 5 == 0) {
                loadingBar.nextFrame(true);
                if (loadingBar.getFrameIndex() == loadingBar.getFrameCount() - 1) {
                    // Restarting the clock here keeps the last frame on screen for 500 ms before
                    // the menu appears.
                    startTime = System.currentTimeMillis();
                }
            }
            return;
        }

        if (state == SHOW_COVER) {
            // Cover image + "press any key"
            g.drawImage(coverImage, SceneCanvas.instance.getWidth() / 2,
                    SceneCanvas.instance.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            // Blink "press any key" at 500ms rate
            if (DrawUtil.isBlinkOn(500)) {
                g.drawString("\u4efb\u610f\u952e\u7ee7\u7eed",
                        SceneCanvas.instance.getWidth() / 2,
                        SceneCanvas.instance.getHeight() - 10,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
            return;
        }

        // Default: draw cover
        if (coverImage != null) {
            // This image draw is the only one in the method with a null check.
            g.drawImage(coverImage, SceneCanvas.instance.getWidth() >> 1,
                    SceneCanvas.instance.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }

        if (state == CONFIRM_RESTART) {
            // Confirmation dialog
            confirmDialog.paint(g);
            confirmDialog.nextFrame(false);
            g.setColor(0);

            // Dialog text
            int textWidth = 190;
            // The first dialog line starts textHalfHeight above centre: 40 px, or 64 on the single
            // named model.
            int textHalfHeight = 40;
            if (Config.deviceModel.equals("N5800")) {
                textWidth = 230;
                textHalfHeight = 64;
            }
            // textWidth is the wrap width (190, or 230 on N5800). Starting x at centre minus
            // half of it centres the block, so a 240 px screen gives x = 120 - 95 = 25.
            String dialogText[] = DrawUtil.wrapText("\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5df2\u6709\u7684\u6e38\u620f\u5b58\u6863\uff0c\u662f\u5426\u7ee7\u7eed?", textWidth);
            for (int i = 0; i < dialogText.length; ++i) {
                g.drawString(dialogText[i],
                        SceneCanvas.instance.getWidth() / 2 - textWidth / 2,
                        SceneCanvas.instance.getHeight() / 2 - textHalfHeight + (DrawUtil.lineHeight + 1) * i,
                        Graphics.TOP | Graphics.LEFT);
            }

            // The two icons sit okOffsetX to either side of centre and okOffsetY below it. On a
            // 240x320 screen with the default values they are at x 35 and 205, with their bottom
            // at y 210.
            int okOffsetY = 50;
            int okOffsetX = 85;
            if (Config.deviceModel.equals("N5800")) {
                okOffsetY = 30;
                okOffsetX = 115;
            }
            // Yes/No icons
            if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                    Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                    Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                // Swapped: frame 0 on left, frame 1 on right
                DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                        SceneCanvas.instance.getWidth() / 2 - okOffsetX,
                        SceneCanvas.instance.getHeight() / 2 + okOffsetY,
                        Graphics.BOTTOM | Graphics.HCENTER, 0);
                DrawUtil.drawFrame(g, xoImage, 25, 22, 1,
                        SceneCanvas.instance.getWidth() / 2 + okOffsetX,
                        SceneCanvas.instance.getHeight() / 2 + okOffsetY,
                        Graphics.BOTTOM | Graphics.HCENTER, 0);
            } else {
                // The default order puts frame 1 on the left and frame 0 on the right, the mirror
                // of the swapped branch above.
                DrawUtil.drawFrame(g, xoImage, 25, 22, 1,
                        SceneCanvas.instance.getWidth() / 2 - okOffsetX,
                        SceneCanvas.instance.getHeight() / 2 + okOffsetY,
                        Graphics.BOTTOM | Graphics.HCENTER, 0);
                DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                        SceneCanvas.instance.getWidth() / 2 + okOffsetX,
                        SceneCanvas.instance.getHeight() / 2 + okOffsetY,
                        Graphics.BOTTOM | Graphics.HCENTER, 0);
            }
            return;
        }

        if (state == SHOW_MAIN) {
            // Main menu
            // Menu bar background
            g.setColor(0);
            // A black strip from 50 px to 16 px above the bottom edge, behind the item drawn at
            // height - 20.
            g.fillRect(0, SceneCanvas.instance.getHeight() - 50,
                    SceneCanvas.instance.getWidth(), 34);

            int flashOffset;

            // Item 2 is the only item drawn as plain red text. Every other index paints the
            // mainMenu sprite at the frame handleKey chose.
            if (selectedIndex == 2) {
                // "More games" highlighted in red
                g.setColor(0xFF0000);
                g.drawString("\u66f4\u591a\u6e38\u620f",
                        SceneCanvas.instance.getWidth() / 2,
                        SceneCanvas.instance.getHeight() - 20,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                // Draw animated menu item
                mainMenu.paint(g);
                mainMenu.nextFrame(false);
            }

            // Draw arrows on both sides of selected item
            flashOffset = 0;
            // On every fourth canvas frame the arrows move 3 px further out. The rest of the time
            // they sit 60 px either side of centre.
            if (SceneCanvas.instance.frameIndex % 4 == 0) {
                flashOffset = 3; // flash offset every 4 frames
            }
            DrawUtil.drawFrame(g, arrowImage, 27, 21, 0,
                    SceneCanvas.instance.getWidth() / 2 - 60 - flashOffset,
                    SceneCanvas.instance.getHeight() - 20,
                    Graphics.BOTTOM | Graphics.RIGHT, 0);
            DrawUtil.drawFrame(g, arrowImage, 27, 21, 1,
                    SceneCanvas.instance.getWidth() / 2 + 60 + flashOffset,
                    SceneCanvas.instance.getHeight() - 20,
                    Graphics.BOTTOM | Graphics.LEFT, 0);
            return;
        }

        if (state == SHOW_CARDS) {
            // Card selection screen
            g.drawImage(cardImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // The cards form a grid 7 columns wide. N5800 uses a 42x41 pitch from (53, 89). Other
            // models use 31x33 from (28, 82), so card 9 lands at x 90, y 115. GameData.levelStars
            // needs at least levelCount entries.
            if (Config.deviceModel.equals("N5800")) {
                // N5800 grid layout
                for (int i = 0; i < GameProgress.maxLevel; ++i) {
                    // Cards are drawn only for indexes 0 to maxLevel - 1. A star value of 1, 2 or
                    // 3 adds a pattern above the card.
                    g.drawImage(cardOpenImage, 53 + 42 * (i % 7), 89 + 41 * (i / 7),
                            Graphics.BOTTOM | Graphics.HCENTER);
                    // Draw stars based on progress
                    if (GameData.levelStars[i] == 1) {
                        // One star is centred on the card. Two stars sit 11 px apart, starting 6
                        // px left of centre. Three stars put one higher and two lower.
                        g.drawImage(starImage, 53 + 42 * (i % 7), 82 + 41 * (i / 7),
                                Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (GameData.levelStars[i] == 2) {
                        for (int k = 0; k < 2; ++k) {
                            g.drawImage(starImage, 47 + k * 11 + 42 * (i % 7), 82 + 41 * (i / 7),
                                    Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    } else if (GameData.levelStars[i] == 3) {
                        g.drawImage(starImage, 53 + 42 * (i % 7), 77 + 41 * (i / 7),
                                Graphics.BOTTOM | Graphics.HCENTER);
                        for (int k = 0; k < 2; ++k) {
                            g.drawImage(starImage, 47 + k * 11 + 42 * (i % 7), 84 + 41 * (i / 7),
                                    Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                }
                // Draw cursor
                g.drawImage(cardSelectImage, 53 + 42 * (cardCursor % 7), 89 + 41 * (cardCursor / 7),
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                // Standard grid layout
                for (int i = 0; i < GameProgress.maxLevel; ++i) {
                    g.drawImage(cardOpenImage, 28 + 31 * (i % 7), 82 + 33 * (i / 7),
                            Graphics.BOTTOM | Graphics.HCENTER);
                    if (GameData.levelStars[i] == 1) {
                        g.drawImage(starImage, 28 + 31 * (i % 7), 75 + 33 * (i / 7),
                                Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (GameData.levelStars[i] == 2) {
                        for (int k = 0; k < 2; ++k) {
                            // In the default layout the card centre is x 28, so two stars land at
                            // x 22 and 33 in the first column.
                            g.drawImage(starImage, 22 + k * 11 + 31 * (i % 7), 75 + 33 * (i / 7),
                                    Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    } else if (GameData.levelStars[i] == 3) {
                        g.drawImage(starImage, 28 + 31 * (i % 7), 70 + 33 * (i / 7),
                                Graphics.BOTTOM | Graphics.HCENTER);
                        for (int k = 0; k < 2; ++k) {
                            g.drawImage(starImage, 22 + k * 11 + 31 * (i % 7), 77 + 33 * (i / 7),
                                    Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                }
                // The cursor is drawn after every card and star, so it sits on top. It uses the
                // same cell formula as the cards.
                g.drawImage(cardSelectImage, 28 + 31 * (cardCursor % 7), 82 + 33 * (cardCursor / 7),
                        Graphics.BOTTOM | Graphics.HCENTER);
            }

            // Draw panel animations
            leftPanel.paint(g);
            // The panels are painted last, over the grid, and each moves on one frame per paint.
            leftPanel.nextFrame(false);
            rightPanel.paint(g);
            rightPanel.nextFrame(false);
            return;
        }

        if (state == SHOW_SOUND || state == SHOW_HELP || state == SHOW_ABOUT) {
            // Submenu screens
            subMenu.paint(g);
            // The submenu frame is drawn first on all three screens. handleKey chose its action.
            subMenu.nextFrame(false);

            if (state == SHOW_SOUND) {
                // Sound settings
                volumeBar.paint(g);
                volumeBar.nextFrame(false);
                // A single icon sits okMargin below centre, 85 px to the right, or to the left for
                // the six listed models.
                int okMargin = 50;
                if (Config.deviceModel.equals("N5800")) {
                    okMargin = 45;
                }
                if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                        Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                        Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                    DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                            SceneCanvas.instance.getWidth() / 2 - 85,
                            SceneCanvas.instance.getHeight() / 2 + okMargin,
                            Graphics.BOTTOM | Graphics.HCENTER, 0);
                } else {
                    DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                            SceneCanvas.instance.getWidth() / 2 + 85,
                            SceneCanvas.instance.getHeight() / 2 + okMargin,
                            Graphics.BOTTOM | Graphics.HCENTER, 0);
                }
            } else if (state == SHOW_HELP) {
                // Help screen
                int textX = 30;
                int textY = 55;

                if (Config.deviceModel.equals("N5800")) {
                    textX = 90;
                    textY = 65;
                }

                // Row r of the help text is drawn at scrollPixel + r * (lineHeight + 1). Row 0 is
                // the first header, rows 1 to n are the help lines, row n + 1 is the item header
                // and the item lines start at row n + 2. With textY 55, lineHeight 15 and
                // scrollOffset 3, scrollPixel is 55 - 48 = 7, so rows 0 to 2 fall above the clip.
                int scrollPixel = textY - scrollOffset * (DrawUtil.lineHeight + 1);
                // Clip to help text area
                g.setClip(0, textY,
                        SceneCanvas.instance.getWidth(),
                        visibleLineCount * (DrawUtil.lineHeight + 1));
                // "操作说明:" header
                g.setColor(0x009933);
                // Header on row 0, in green.
                g.drawString("\u64cd\u4f5c\u8bf4\u660e:", textX, scrollPixel, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x0066CC);
                // Help lines
                for (int i = 0; i < helpLines.length; ++i) {
                    g.drawString(helpLines[i], textX,
                            scrollPixel + (DrawUtil.lineHeight + 1) * (i + 1),
                            Graphics.TOP | Graphics.LEFT);
                }
                // "道具说明:" header
                g.setColor(0x009933);
                // Item header on row helpLines.length + 1.
                g.drawString("\u9053\u5177\u8bf4\u660e:", textX,
                        scrollPixel + (DrawUtil.lineHeight + 1) * (1 + helpLines.length),
                        Graphics.TOP | Graphics.LEFT);
                g.setColor(0x333333);

                // Item map icon indices and descriptions
                short[] itemIconIds = new short[] { 1, 8, 9, 2, 5, 3, 13, 6, 4, 17, 18, 19 };
                // Item description lines
                for (int i = 0; itemDescLines != null && i < itemDescLines.length; ++i) {
                    // Item lines are indented 20 px past textX, which leaves the 16 px icon column
                    // free.
                    g.drawString(itemDescLines[i],
                            20 + textX,
                            scrollPixel + (DrawUtil.lineHeight + 1) * (2 + helpLines.length + i),
                            Graphics.TOP | Graphics.LEFT);
                }
                // Item icons from the map tile image
                for (int i = 0; i < itemIndices.length; ++i) {
                    // Icon id n maps to the 16 px cell at ((n - 1) % 6, (n - 1) / 6). Id 8 gives
                    // (16, 16) and id 13 gives (0, 32). Icon i is drawn at textX on the row where
                    // item i's description starts.
                    g.drawRegion(mapBackground,
                            (itemIconIds[i] - 1) % 6 << 4,
                            (itemIconIds[i] - 1) / 6 << 4,
                            16, 16, 0, textX,
                            scrollPixel + (DrawUtil.lineHeight + 1) * (2 + helpLines.length + itemIndices[i]),
                            Graphics.TOP | Graphics.LEFT);
                }
                // Reset clip
                g.setClip(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());

                // One model moves the icon in, using 65 and 80 in place of 85 and 110.
                int okMargin = 110;
                int okOffsetX = 85;

                if (Config.deviceModel.equals("E62")) {
                    okOffsetX = 65;
                    okMargin = 80;
                }

                if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                        Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                        Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                    DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                            SceneCanvas.instance.getWidth() / 2 - okOffsetX,
                            SceneCanvas.instance.getHeight() / 2 + okMargin,
                            Graphics.BOTTOM | Graphics.HCENTER, 0);
                } else {
                    DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                            SceneCanvas.instance.getWidth() / 2 + okOffsetX,
                            SceneCanvas.instance.getHeight() / 2 + okMargin,
                            Graphics.BOTTOM | Graphics.HCENTER, 0);
                }
            } else {
                // About screen
                g.setColor(0x333333);
                int aboutX = 30;
                int aboutY = 45;

                if (Config.deviceModel.equals("N5800")) {
                    // The about text starts further right on two models, and lower as well on one
                    // of them.
                    aboutX = 90;
                    aboutY = 65;
                } else if (Config.deviceModel.equals("E62")) {
                    aboutX = 90;
                    aboutY = 45;
                }

                // When the text is longer than the window, only visibleLineCount lines are drawn,
                // starting at scrollOffset. handleKey keeps scrollOffset + visibleLineCount within
                // aboutLines.length, so every index stays in range. Shorter text is drawn whole,
                // and the same limit stops it from scrolling.
                if (aboutLines.length > visibleLineCount) {
                    for (int i = scrollOffset; i < visibleLineCount + scrollOffset; ++i) {
                        g.drawString(aboutLines[i], aboutX,
                                aboutY + (DrawUtil.lineHeight + 1) * (i - scrollOffset),
                                Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    for (int i = 0; i < aboutLines.length; ++i) {
                        g.drawString(aboutLines[i], aboutX,
                                aboutY + (DrawUtil.lineHeight + 1) * i,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Same icon placement and per-model values as on the help screen.
                int okMargin = 110;
                int okOffsetX = 85;

                if (Config.deviceModel.equals("E62")) {
                    okOffsetX = 65;
                    okMargin = 80;
                }

                if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") ||
                        Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") ||
                        Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                    DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                            SceneCanvas.instance.getWidth() / 2 - okOffsetX,
                            SceneCanvas.instance.getHeight() / 2 + okMargin,
                            Graphics.BOTTOM | Graphics.HCENTER, 0);
                } else {
                    DrawUtil.drawFrame(g, xoImage, 25, 22, 0,
                            SceneCanvas.instance.getWidth() / 2 + okOffsetX,
                            SceneCanvas.instance.getHeight() / 2 + okMargin,
                            Graphics.BOTTOM | Graphics.HCENTER, 0);
                }
            }
        }
    }
}
