// time coefficient of each question type in a timed test
multi_choice=1.0
text_entry=1.0
drag_drop=1.0
text_drop=1.0
hot_spot=1.0
