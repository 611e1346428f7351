/*
 * Switches the bundle player screen between its panels. checkBar takes one of the codes OFF, STR,
 * AL, MS or PL, shows the matching panel, tints its tab button light blue and turns the other
 * buttons white. Every view used here is a static field of bundle_player and must be assigned
 * before checkBar runs. Each panel has its own if/else, so a known code leaves exactly one panel
 * visible and any other code hides them all.
 */
package com.welbebex.isub;

import static com.welbebex.isub.bundle_player.ALboard;
import static com.welbebex.isub.bundle_player.br_al;
import static com.welbebex.isub.bundle_player.br_main;
import static com.welbebex.isub.bundle_player.br_pl;
import static com.welbebex.isub.bundle_player.br_plpl;
import static com.welbebex.isub.bundle_player.br_str;
import static com.welbebex.isub.bundle_player.bundlist;
import static com.welbebex.isub.bundle_player.downadd;
import static com.welbebex.isub.bundle_player.listMS2;
import static com.welbebex.isub.bundle_player.listPL;
import static com.welbebex.isub.bundle_player.listSTR;
import static com.welbebex.isub.bundle_player.refresh;

import android.graphics.Color;
import android.view.View;

public class Bar2 {
        /**
         * The codes are only compared with each other inside checkBar. The value 1, which Bar uses
         * for its booster panel, has no panel here and hides everything.
         */
        public static int OFF =0;
        public static int STR =2;
        public static int MS =3;
        public static int PL =4;
        public static int AL =5;

        public static void checkBar(int input){

            if (input != OFF){
                bundlist.setVisibility(View.GONE);
                br_main.setColorFilter(Color.WHITE);
            }else {
                bundlist.setVisibility(View.VISIBLE);
                br_main.setColorFilter(Color.parseColor("#9CD1EA"));
            }

            if (input != STR){
                listSTR.setVisibility(View.GONE);
                br_str.setColorFilter(Color.WHITE);
                // The refresh control is visible only while the storage panel (STR) is shown.
                refresh.setVisibility(View.GONE);
            }else {
                refresh.setVisibility(View.VISIBLE);
                listSTR.setVisibility(View.VISIBLE);
                br_str.setColorFilter(Color.parseColor("#9CD1EA"));
            }

            // The AL board has its own tab button, br_al, which no other code tints.
            if (input != AL){
                ALboard.setVisibility(View.GONE);
                br_al.setColorFilter(Color.WHITE);

            }else {
                ALboard.setVisibility(View.VISIBLE);
                br_al.setColorFilter(Color.parseColor("#9CD1EA"));
            }

            if (input != MS){
                listMS2.setVisibility(View.GONE);
                br_pl.setColorFilter(Color.WHITE);

            }else {
                listMS2.setVisibility(View.VISIBLE);
                br_pl.setColorFilter(Color.parseColor("#9CD1EA"));
            }

            if (input != PL){
                listPL.setVisibility(View.GONE);
                br_plpl.setColorFilter(Color.WHITE);
                // downadd is shared by the MS and PL panels: it shows for either code and hides
                // for every other code. For example, checkBar(MS) lands in this branch because 3
                // != 4, and shows downadd here.
                if (input == MS) downadd.setVisibility(View.VISIBLE);
                else downadd.setVisibility(View.GONE);
            }else {
                downadd.setVisibility(View.VISIBLE);
                listPL.setVisibility(View.VISIBLE);
                br_plpl.setColorFilter(Color.parseColor("#9CD1EA"));
            }
        }
}
