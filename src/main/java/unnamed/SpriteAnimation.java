/*
 * Plays frame-based sprite animations. load fills the shared AnimationData, setAction picks an
 * action's frame range, and setFrame, nextFrame and prevFrame move within that range and resolve a
 * frame id. paint then draws that frame's clips. load must run first, since the other methods read
 * data, and a frame change only shows once setFrame has updated frameId. The hit box is shared
 * state: paint may create it, and a change of action clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵动画
 */
public final class SpriteAnimation {

    /**
     * Tables come from load; the other methods index them in pairs or groups of four.
     */
    private AnimationData data;

    //当前动作ID
    private int actionIndex;
    //当前帧ID
    private int frameIndex;
    //当前动作的总帧数
    private int frameCount;
    /**
     * Id read from frameTable by setFrame; paint uses it to find the frame's clip range.
     */
    private int frameId;

    /**
     * 精灵坐标偏移量
     */
    public short offsetX;
    public short offsetY;

    /**
     * 精灵碰撞区域
     */
    private short[] hitBox;

    /**
     * 0 draws as stored, 1 mirrors clip x positions, 2 mirrors clip y positions; load resets it to
     * 0.
     */
    private byte flipMode;
    public boolean visible;

    /**
     * 加载精灵动画数据
     *
     * @param fileName 文件名称
     */
    public final void load(String fileName, int vectorSize, int[] splitIndices, int[] xPosIndices) {

        visible = true;
        flipMode = 0;

        // A mapping table switches loading to IndexedSpriteLoader; otherwise ImageLoader loads the
        // file with a second argument of 0.
        if (xPosIndices != null) {
            //加载带映射表的多贴图或单贴图
            data = IndexedSpriteLoader.load(fileName, splitIndices, xPosIndices);
        } else {
            //加载无映射表的多贴图或单贴图
            data = ImageLoader.load(fileName, 0);
        }
    }

    /**
     * 设置动画动作
     *
     * @param action
     */
    public final void setAction(int action) {
        if (actionIndex != action) {
            hitBox = null;
        }
        // actionFrameRanges stores an inclusive start and end per action. For ranges {0,3,4,9} and
        // action 1, the index is 2, and the range gives 9-4+1 = 6 frames.
        int index = action << 1;
        // An unknown action keeps the previous action and its frameCount.
        if (data.actionFrameRanges == null || index >= data.actionFrameRanges.length) {
            System.out.println("当前动画动作不存在");
            return;
        }
        // frameIndex is not reset here, so a caller switching to a shorter action should call
        // setFrame with a valid frame.
        actionIndex = action;
        //当前动作中的总帧数
        frameCount = (data.actionFrameRanges[index + 1] - data.actionFrameRanges[index]) + 1;
    }

    /**
     * @return 帧数
     */
    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * 获得当前帧ID
     *
     * @return 当前帧ID
     */
    public final int getFrameIndex() {
        return frameIndex;
    }

    /**
     * 设置动画的当前帧
     *
     * @param frame
     */
    public final void setFrame(int frame) {
        frameIndex = frame;
        // The local frame is offset by the action's first frame. Each frame has four entries in
        // frameTable, the first being the frame id. For example, action 1 starting at 4, frame 2
        // reads frameTable[24].
        int realFrameIndex = data.actionFrameRanges[actionIndex << 1] + frame;
        frameId = data.frameTable[realFrameIndex << 2];
    }

    /**
     * 播放下一帧
     *
     * @param advance true - 前进一帧, 到末尾时回到第一帧
     */
    public final void nextFrame(boolean advance) {
        //当前帧计数+1
        if (advance) {
            // With frameCount 6, frame 5 wraps to 0. When advance is false, only frameId is
            // refreshed.
            if (frameIndex >= frameCount - 1) {
                frameIndex = 0;
            } else {
                frameIndex++;
            }
        }

        //换新设置动画的当前帧
        setFrame(frameIndex);
    }

    /**
     * 播放上一帧, 到开头时跳到最后一帧
     */
    public final void prevFrame(boolean notify, boolean trigger) {
        //当前帧计数-1
        // A stale index past a shorter action's end also goes to its last frame.
        if (frameIndex > 0 && frameIndex < frameCount) {
            frameIndex--;
        } else {
            frameIndex = frameCount - 1;
        }

        //换新设置动画的当前帧
        setFrame(frameIndex);
    }

    /**
     * 绘制动画
     * 譬如:人物动作(待机、攻击、行走)
     *
     * @param g
     */
    public final void paint(Graphics g) {

        if (!visible) {
            return;
        }
        //当前帧对应的clip数据范围
        int start = data.frameClipRanges[frameId << 1];
        int end = data.frameClipRanges[(frameId << 1) + 1];

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        while (start < end) {
            //遍历clip数据
            int spriteId = data.clipData[start++];
            int x = data.clipData[start++];
            int y = data.clipData[start++];
            byte flag = (byte) data.clipData[start++];

            // Flag 15 creates a fixed 14x14 hit box centred on the origin, at most once per
            // action.
            if (data.boxes != null && flag == 15 && hitBox == null) {
                hitBox = new short[]{-7, -7, 14, 14};
            }

            // Clips with bit 0 set are not drawn. Bits 3 to 7 give the image index and bits 1 to 2
            // the transform. For example, flag 12 gives image 1 and o2 2.
            if ((flag & 0x1) == 0) {
                //贴图索引
                byte t = (byte) ((flag & 0xf8) >> 3);
                //低3位为翻转标志
                byte o = (byte) (flag & 0x7);
                byte o2 = (byte) (o >> 1);
                //精灵的宽和高
                int spriteBox = (spriteId << 2) + 2;
                short spriteWidth = data.spriteRects[spriteBox++];
                short spriteHeight = data.spriteRects[spriteBox];

                if (flipMode == 1) {
                    //左右翻转
                    x = -x - spriteWidth;
                } else if (flipMode == 2) {
                    //上下翻转
                    y = -y - spriteHeight;
                }

                //画精灵
                if (Config.useImageCache) {
                    Image image = null;
                    if (o2 == 0) {
                        // Cached images are stored per image index, with the sprite made local by
                        // firstSpriteIndices[t]. The second index picks the variant for o2.
                        image = ((Image[][]) data.spriteImages.elementAt(t))[spriteId - data.firstSpriteIndices[t]][0];
                    } else {
                        if (o2 == 1) {
                            image = ((Image[][]) data.spriteImages.elementAt(t))[spriteId - data.firstSpriteIndices[t]][1];
                        } else {
                            if (o2 == 2) {
                                image = ((Image[][]) data.spriteImages.elementAt(t))[spriteId - data.firstSpriteIndices[t]][2];
                            }
                        }
                    }
                    g.drawImage(image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
                } else {
                    int tx = x + offsetX;
                    int ty = y + offsetY;
                    if (t > 0) {
                        // Regions are numbered across all images. With earlier images holding 3
                        // and 5 regions, sprite 10 in image 2 becomes local 2.
                        for (int i = 0; i < t; i++) {
                            //减去之前贴图的精灵数
                            spriteId -= data.spriteRegions[i].length;
                        }
                    }
                    short[] temp = data.spriteRegions[t][spriteId];
                    if (o2 == 0) {
                        g.drawRegion(data.images[t], temp[0], temp[1], temp[2], temp[3], Sprite.TRANS_NONE, tx, ty, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (o2 == 1) {
                            g.drawRegion(data.images[t], temp[0], temp[1], temp[2], temp[3], Sprite.TRANS_MIRROR, tx, ty, Graphics.TOP | Graphics.LEFT);
                        } else {
                            if (o2 == 2) {
                                g.drawRegion(data.images[t], temp[0], temp[1], temp[2], temp[3], Sprite.TRANS_MIRROR_ROT180, tx, ty, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }
            // The clip saved before the loop is restored after every entry, so no clip change
            // carries over to the next clip or the caller.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
