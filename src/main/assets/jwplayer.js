/*
 * Placeholder for the outside flash web player's script (jwplayer.js), which this project
 * cannot ship. main copies it from the assets into the app's data folder at start.
 */
