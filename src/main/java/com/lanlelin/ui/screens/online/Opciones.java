/*
 * Shows the options screen, whose three tabs (themes, emblems and shop) share one masked panel. A
 * tab click selects that tab button and makes only its content visible. The shop content is built
 * on the first Show and then refreshed each time the screen is shown. createSingleton builds the
 * single instance, and the back button returns to the online lobby.
 */
package com.lanlelin.ui.screens.online;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.controls.Panel;
import com.lanlelin.ui.controls.SelectableTabButton;
import com.lanlelin.ui.controls.online.Emblemas;
import com.lanlelin.ui.controls.online.Temas;
import com.lanlelin.ui.controls.online.Tienda;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.Screen;
import com.lanlelin.ui.vubeph.Color;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import javax.microedition.khronos.opengles.GL10;

public class Opciones extends Screen implements ClickListener
{
        /**
         * Set only by createSingleton, so getSingleton returns null until that has run.
         */
        private static Opciones instance;

        private Emblemas emblemas;
        private Temas temas;
        private Tienda tienda;

        private SelectableTabButton btnTemas;
        private SelectableTabButton btnEmblemas;
        private SelectableTabButton btnTienda;
        private Panel panel;

        public static long timeout = 0;

        /**
         * frameRate is set after layout to 32, replacing whatever value the Screen constructor
         * left.
         */
        public Opciones(GL10 gl)
        {
                super(gl, "Opciones", true);

                display = res(R.string.Opciones);
                showMedallas = true;

                layout(gl);

                frameRate = 32;
        }

        public static Opciones createSingleton(GL10 gl)
        {
                if(instance == null)
                {
                        instance = new Opciones(gl);
                }

                return instance;
        }

        public static Opciones getSingleton()
        {
                return instance;
        }

        private void layout(GL10 gl)
        {
                VubephDrawable2D container;
                container = new VubephDrawable2D("OnlineDashboard.Container");
                container.set(25, 200);
                addChild(container);

                // Tab buttons are 125 high and every tab's content is placed at y = 150 inside
                // this panel.
                panel = new Panel(950, 1350, Color.GrayDD(), Color.Gray());
                panel.set(0, 0);
                panel.setMask();
                container.addChild(panel);

                // The tab widths 315, 315 and 315 + 5 = 320 add up to the 950 panel width, at x =
                // 0, 315 and 630.
                float anchuraBoton = 315;

                btnTemas = new SelectableTabButton(gl, anchuraBoton, 125, Color.GrayL(), Color.Black(), Color.Gray(), res(R.string.Temas), 50, this);
                btnTemas.set(0, 0);
                panel.addChild(btnTemas);
                btnTemas.selected = true;

                temas = new Temas(gl);
                temas.setY(150);
                panel.addChild(temas);

                btnEmblemas = new SelectableTabButton(gl, anchuraBoton, 125, Color.GrayL(), Color.Black(), Color.Gray(), res(R.string.Emblemas), 50, this);
                btnEmblemas.set(315, 0);
                panel.addChild(btnEmblemas);

                emblemas = new Emblemas(gl);
                emblemas.setY(150);
                panel.addChild(emblemas);
                emblemas.visible = false;

                btnTienda = new SelectableTabButton(gl, anchuraBoton + 5, 125, Color.GrayL(), Color.Black(), Color.Gray(), res(R.string.Tienda), 50, this);
                btnTienda.set(630, 0);
                panel.addChild(btnTienda);
        }

        /**
         * The shop content is built only on the first Show, placed under the tabs and hidden until
         * its tab is chosen. Every Show refreshes its buttons and runs one update.
         */
        public void Show(GL10 gl)
        {
                if(tienda == null)
                {
                        tienda = new Tienda(gl);
                        tienda.setY(150);
                        panel.addChild(tienda);
                        tienda.visible = false;
                }

                tienda.UpdateButtons();
                tienda.Update(gl);
        }

        public boolean OnBackButton()
        {
                Root.setScreen(OnlineDashboard.getSingleton(), false);

                return true;
        }

        /**
         * Exactly one tab button ends up selected and only its content is visible. tienda is
         * null-checked because it stays null until the first Show.
         */
        public void OnClick(int id)
        {
                if(id == btnTemas.getHash())
                {
                        btnTemas.selected = true;
                        btnEmblemas.selected = false;
                        btnTienda.selected = false;

                        temas.visible = true;
                        emblemas.visible = false;
                        if(tienda != null)
                                tienda.visible = false;
                }
                else
                if(id == btnEmblemas.getHash())
                {
                        btnTemas.selected = false;
                        btnEmblemas.selected = true;
                        btnTienda.selected = false;

                        temas.visible = false;
                        emblemas.visible = true;
                        if(tienda != null)
                                tienda.visible = false;
                }
                else
                if(id == btnTienda.getHash())
                {
                        btnTemas.selected = false;
                        btnEmblemas.selected = false;
                        btnTienda.selected = true;

                        temas.visible = false;
                        emblemas.visible = false;
                        if(tienda != null)
                                tienda.visible = true;
                }
        }
}
