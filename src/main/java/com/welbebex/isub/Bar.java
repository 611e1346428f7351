/*
 * Switches the music player screen between its panels. checkBar takes one of the codes OFF, BOOS,
 * STR, MS or PL, shows the matching panel, tints its tab button light blue and turns the other
 * buttons white. Every view used here is a static field of Musicplayer, so those fields must be
 * assigned before checkBar runs. Each panel has its own if/else, so a known code leaves exactly
 * one panel visible and an unknown code hides them all.
 */
package com.welbebex.isub;

import static com.welbebex.isub.Musicplayer.boosterlv;
import static com.welbebex.isub.Musicplayer.br_main;
import static com.welbebex.isub.Musicplayer.br_pl;
import static com.welbebex.isub.Musicplayer.br_plpl;
import static com.welbebex.isub.Musicplayer.br_str;
import static com.welbebex.isub.Musicplayer.downadd;
import static com.welbebex.isub.Musicplayer.listMySub;
import static com.welbebex.isub.Musicplayer.listPlayist;
import static com.welbebex.isub.Musicplayer.listStorage;
import static com.welbebex.isub.Musicplayer.listView;
import static com.welbebex.isub.Musicplayer.refresh;

import android.graphics.Color;
import android.view.View;

public class Bar {
        public static int OFF =0;
        public static int BOOS =1;
        public static int STR =2;
        public static int MS =3;
        public static int PL =4;

        public static void checkBar(int input){

            if (input != OFF){
                listView.setVisibility(View.GONE);
                br_main.setColorFilter(Color.WHITE);
            }else {
                listView.setVisibility(View.VISIBLE);
                br_main.setColorFilter(Color.parseColor("#9CD1EA"));
            }

            if (input != STR){
                listStorage.setVisibility(View.GONE);
                br_str.setColorFilter(Color.WHITE);
                // The refresh control is visible only while the storage panel is shown.
                refresh.setVisibility(View.GONE);
            }else {
                refresh.setVisibility(View.VISIBLE);
                listStorage.setVisibility(View.VISIBLE);
                br_str.setColorFilter(Color.parseColor("#9CD1EA"));
            }

            // The booster panel has no tab button to tint, so checkBar(BOOS) leaves every button
            // white, br_main included.
            if (input != BOOS){
                boosterlv.setVisibility(View.GONE);

            }else {
                boosterlv.setVisibility(View.VISIBLE);
            }

            if (input != MS){
                listMySub.setVisibility(View.GONE);
                br_pl.setColorFilter(Color.WHITE);

            }else {
                listMySub.setVisibility(View.VISIBLE);
                br_pl.setColorFilter(Color.parseColor("#9CD1EA"));
            }

            if (input != PL){
                listPlayist.setVisibility(View.GONE);
                br_plpl.setColorFilter(Color.WHITE);
                // downadd is shared by the MS and PL panels: it shows for either code and hides
                // for every other code. For example, checkBar(MS) lands in this branch because 3
                // != 4, and shows downadd here.
                if (input == MS) downadd.setVisibility(View.VISIBLE);
                else downadd.setVisibility(View.GONE);
            }else {
                downadd.setVisibility(View.VISIBLE);
                listPlayist.setVisibility(View.VISIBLE);
                br_plpl.setColorFilter(Color.parseColor("#9CD1EA"));
            }
        }
}
