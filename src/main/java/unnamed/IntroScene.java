/*
 * Plays a timed splash sequence from the inherited currentTime. The first sprite shows until 3000
 * and a second sprite from 3000 to 5000. From 5000 to 8000 the background turns black and the
 * first loaded frame is painted on top. At 8000 or later update sets screen flags, switches to
 * screen 1 and plays effect 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IntroScene extends Scene {
   SpriteFrame[] sprites;

   public void buildScene() {
      super.backLayer = new AnimationSet();
      super.backLayer.setBackground(16777215);
      super.backLayer.setVisible(true);
      super.backLayer.reserve(1);
      super.backLayer.addSprite(8193, 8192, 0, 88, 110);
      super.backLayer.setPosition(0, 88, 110);
      this.sprites = ResourceLoader.loadSprites(5133);
      super.add(super.backLayer);
   }

   public void paintScene(Graphics graphics) {
      if (super.currentTime >= 5000 && super.currentTime < 8000) {
         super.backLayer.setBackground(0);
         this.sprites[0].paint(graphics, 88, 0, 0);
      }

   }

   public void onExit() {
   }

   public void onEnter() {
   }

   public void update() {
      super.update();
      if (super.currentTime >= 3000 && super.currentTime < 5000) {
         super.backLayer.setSprite(0, 5132, 5125, 0, 88, 110);
      } else if (super.currentTime >= 8000) {
         AppState.screen.setFlags(6148);
         AppState.screen.setScreen(1);
         GameState.effects.play(6);
      }

   }
}
