#!/usr/bin/env python3
# Writes the game's placeholder resources into this folder: blank (transparent) PNGs, the
# smallest /anim files that Sprite.load reads, silent sounds, and a /dcn.bin of made-up values.
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
FULL = (240, 320)
IMAGES = {
    'menuback': FULL, 'king86': FULL, 'logo': FULL, 'wlb_Beck': FULL, 'cover_background': FULL,
    'select_free_background': FULL, 'else_table': FULL,
    'select_free_map': (240, 142),    # rows 71 pixels high
    'select_free_role': (240, 110),   # strips 110 pixels high
    'ui_number': (84, 9),             # 7x9 digit cells, ten digits and the signs
    'card_value': (130, 13), 'card_body': (36, 48), 'card_back': (36, 48), 'card_deal': (36, 48),
    'card_npc': (24, 32), 'score_board': (200, 160), 'score_word': (120, 20),
    # mode select rows at 1/5 and 3/5 of (board - board bottom) = 150, words under the 60 between;
    # the bottom board holds the description text below them
    'select_mode_board': (180, 220), 'select_mode_word': (120, 40), 'select_free_arrow': (16, 16),
    'else_arrow': (16, 16), 'else_board_bottom': (240, 70), 'else_board_top': (240, 40),
    'else_cloud': (240, 40), 'else_dialog_board': (240, 80), 'else_dialog_button': (60, 20),
    'else_dialog_card': (80, 92), 'ui_board1': (240, 40), 'ui_board2': (240, 40),
    'ui_board3': (240, 40), 'ui_lord': (20, 20), 'ui_skill_ban': (20, 20),
    'ui_skill_point': (20, 20), 'ui_word1': (60, 20), 'ui_word2': (60, 20),
    'speak_arrow': (10, 10), 'speak_bottom': (12, 12), 'speak_top': (12, 12),   # bubble corners
    'skill_ui_board': (240, 120), 'skill_ui_point': (20, 20), 'skill_ui_table': (240, 80),
    'skill_ui_word_drak': (60, 20), 'skill_ui_word_light': (60, 20), 'skill_ui_text': (60, 40),
}
for n in range(1, 4):
    IMAGES['text_name%d' % n] = (49, 13 * 18)   # 13-pixel label rows
for n in range(1, 16):
    IMAGES['skill_icon%d' % n] = (24, 24)
for n in range(1, 9):
    IMAGES['map_background%d' % n] = FULL
    IMAGES['map_desk%d' % n] = (240, 120)
for n in range(15):
    IMAGES['mapActor/mapActor%d' % n] = (16, 16)


# Panels that the game writes dark text on are pale and opaque; the rest are transparent.
PANELS = ('board', 'table', 'dialog', 'speak_', 'select_mode_word', 'card_')


def png(width, height, pixel=b'\0\0\0\0'):
    def chunk(kind, data):
        body = kind + data
        return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body))
    rows = b''.join(b'\0' + pixel * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def anim(actions):
    # One 1x1 frame rectangle, one frame drawing it, and every action showing that frame.
    shorts = [0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0] + [0] * 8 + [actions]
    for _ in range(actions):
        shorts += [1, 0, 1, 0, 0, 0, 0]
    return struct.pack('>%dh' % len(shorts), *shorts)


def wav():
    samples = b'\x80' * 800
    return (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data'
            + struct.pack('<I', len(samples)) + samples)


def midi():
    track = b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def write(name, data):
    path = os.path.join(HERE, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


for name, size in IMAGES.items():
    pale = [p for p in PANELS if p in name]
    write(name + '.png', png(size[0], size[1], b'\xf0\xe8\xd0\xff' if pale else b'\0\0\0\0'))
for n in range(15):
    write('anim/%d.anim' % n, anim(16))
write('sound_attack.wav', wav())
write('sound_bomb.wav', wav())
write('music_main.mid', midi())
write('sound1.mid', midi())
# Made-up values only; PayCodes passes Code and Dest through its decodeString.
write('dcn.bin', 'DJSMSCode1:AB|CDE\nDJSMSDest1:100000000000\nDJSMSDesc1:示例计费。\n'
      'DJSMSShortCode1:0\n'.encode('utf-8'))
