package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The data of one sprite file, /sprite/<name>.txt: plain text, fields cut by white space.
 *
 * <pre>
 * T                      the number of textures, then for each texture:
 *   path R               its PNG and the number of its regions, then R times:
 *     x y w h            a region of the texture; regions are numbered across all textures
 * F                      the number of frames, then for each frame:
 *   C                    the number of its clips, then C times:
 *     region x y flip    a region drawn with its top left at x, y from the sprite's offset;
 *                        flip 0 as it is, 1 mirrored, 2 mirrored and turned 180 degrees
 * A                      the number of actions, then for each action:
 *   first last           its first and last frame, both included
 * </pre>
 */
public final class AnimationData {
    public Image[] images;
    /** Per texture, per region: x, y, w, h. */
    public short[][][] spriteRegions;
    /** Four values per region, numbered across all textures: x, y, w, h. */
    public short[] spriteRects;
    /** The number of the first region of each texture. */
    public short[] firstSpriteIndices;
    /** With Config.useImageCache, per texture an Image[region][3]: as it is, mirrored, mirrored and turned 180 degrees. */
    public Vector spriteImages;
    /** Two values per frame: the first clip's place in clipData and the place past its last. */
    public short[] frameClipRanges;
    /** Four values per clip: region, x, y and flag (texture << 3 | flip << 1). */
    public short[] clipData;
    /** Four values per frame: the frame id, then three values not used here. */
    public short[] frameTable;
    /** Two values per action: first and last frame. */
    public short[] actionFrameRanges;
    public short[] boxes;

    /**
     * @param fromColours RGB colours of the textures to turn into toColours, or null
     */
    public AnimationData(String name, int[] fromColours, int[] toColours) {
        String[] fields = ImageLoader.readFields("/sprite/" + name + ".txt");
        int at = 0;
        int textures = Integer.parseInt(fields[at++]);
        images = new Image[textures];
        spriteRegions = new short[textures][][];
        firstSpriteIndices = new short[textures];
        spriteRects = new short[0];
        short[] textureOfRegion = new short[0];
        for (int t = 0; t < textures; t++) {
            images[t] = ImageLoader.load(fields[at++]);
            if (fromColours != null) {
                images[t] = recolour(images[t], fromColours, toColours);
            }
            spriteRegions[t] = new short[Integer.parseInt(fields[at++])][4];
            firstSpriteIndices[t] = (short) textureOfRegion.length;
            for (int r = 0; r < spriteRegions[t].length; r++) {
                for (int k = 0; k < 4; k++) {
                    spriteRegions[t][r][k] = Short.parseShort(fields[at++]);
                    spriteRects = DrawUtil.appendShort(spriteRects, spriteRegions[t][r][k]);
                }
                textureOfRegion = DrawUtil.appendShort(textureOfRegion, t);
            }
        }
        int frames = Integer.parseInt(fields[at++]);
        frameClipRanges = new short[frames * 2];
        frameTable = new short[frames * 4];
        clipData = new short[0];
        for (int f = 0; f < frames; f++) {
            int clips = Integer.parseInt(fields[at++]);
            frameClipRanges[f * 2] = (short) clipData.length;
            for (int c = 0; c < clips; c++) {
                int region = Integer.parseInt(fields[at++]);
                clipData = DrawUtil.appendShort(clipData, region);
                clipData = DrawUtil.appendShort(clipData, Integer.parseInt(fields[at++]));
                clipData = DrawUtil.appendShort(clipData, Integer.parseInt(fields[at++]));
                clipData = DrawUtil.appendShort(clipData, textureOfRegion[region] << 3 | Integer.parseInt(fields[at++]) << 1);
            }
            frameClipRanges[f * 2 + 1] = (short) clipData.length;
            frameTable[f * 4] = (short) f;
        }
        actionFrameRanges = new short[Integer.parseInt(fields[at++]) * 2];
        for (int a = 0; a < actionFrameRanges.length; a++) {
            actionFrameRanges[a] = Short.parseShort(fields[at++]);
        }
        if (Config.useImageCache) {
            spriteImages = new Vector();
            for (int t = 0; t < textures; t++) {
                Image[][] cut = new Image[spriteRegions[t].length][];
                for (int r = 0; r < cut.length; r++) {
                    short[] reg = spriteRegions[t][r];
                    cut[r] = new Image[] {
                        Image.createImage(images[t], reg[0], reg[1], reg[2], reg[3], Sprite.TRANS_NONE),
                        Image.createImage(images[t], reg[0], reg[1], reg[2], reg[3], Sprite.TRANS_MIRROR),
                        Image.createImage(images[t], reg[0], reg[1], reg[2], reg[3], Sprite.TRANS_MIRROR_ROT180)};
                }
                spriteImages.addElement(cut);
            }
        }
    }

    /**
     * @return the image with every pixel of colour fromColours[i] (alpha kept) turned into
     *         toColours[i]; colours are compared as a 65K-colour phone screen holds them, with 5
     *         bits of red, 6 of green and 5 of blue
     */
    private static Image recolour(Image image, int[] fromColours, int[] toColours) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int p = 0; p < pixels.length; p++) {
            for (int i = 0; i < fromColours.length; i++) {
                if (((pixels[p] ^ fromColours[i]) & 0xF8FCF8) == 0) {
                    pixels[p] = pixels[p] & 0xFF000000 | toColours[i];
                    break;
                }
            }
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }
}
